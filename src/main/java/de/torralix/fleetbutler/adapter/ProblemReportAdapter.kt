/*
 * Shows a fixed list of problem report types as rows, each with a title and an icon chosen by its
 * enum value. Clicking a row passes its type to the optional OnProblemReportClickListener; with no
 * listener, clicks do nothing. The list is given once in the constructor, and the item count
 * follows its size.
 */
package de.torralix.fleetbutler.adapter

import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import de.torralix.fleetbutler.R

class ProblemReportAdapter(
  private val mEntries: List<EnumProblemReportType>,
  private val mListener: OnProblemReportClickListener? = null
) : RecyclerView.Adapter<ProblemReportAdapter.ViewHolder>() {

  /**
   * Each value maps to one title string and one drawable in onBindViewHolder; the when expressions
   * there are exhaustive, so a new value needs a branch in both.
   */
  enum class EnumProblemReportType {
    DAMAGE_REPORT,
    CLEANLINESS_REPORT,
    OTHER,
  }

  override fun onCreateViewHolder(
    parent: ViewGroup,
    viewType: Int
  ): ViewHolder {
    val view = LayoutInflater.from(parent.context).inflate(R.layout.list_entry_problem_report_type, parent, false)
    return ViewHolder(view)
  }

  override fun onBindViewHolder(holder: ViewHolder, position: Int) {
    val problemReportType = mEntries[position]

    // The title view's context serves for both the string and the drawable lookups.
    val context = holder.title.context

    //
    // -- texts
    //

    val title = when(problemReportType) {
      EnumProblemReportType.DAMAGE_REPORT -> context.getString(R.string.report_problem_damage_title)
      EnumProblemReportType.CLEANLINESS_REPORT -> context.getString(R.string.report_problem_cleanliness_title)
      EnumProblemReportType.OTHER -> context.getString(R.string.report_problem_other_title)
    }

    //
    // -- images
    //

    val image: Drawable? = when(problemReportType) {
      EnumProblemReportType.DAMAGE_REPORT -> ContextCompat.getDrawable(context, R.drawable.ic_damage_report)
      EnumProblemReportType.CLEANLINESS_REPORT -> ContextCompat.getDrawable(context, R.drawable.ic_cleanliness_report)
      EnumProblemReportType.OTHER -> ContextCompat.getDrawable(context, R.drawable.ic_problem_report)
    }

    holder.title.text = title
    holder.image.setImageDrawable(image)

    // A listener is set on every bind because holders are recycled and each must report the type
    // it currently shows.
    holder.parent.setOnClickListener {
      mListener?.onProblemReportClick(problemReportType)
    }
  }

  override fun getItemCount(): Int {
    return mEntries.size
  }

  /**
   * The findViewById results are assigned to non-null types, so each of the three ids must exist
   * in list_entry_problem_report_type or creating the holder fails.
   */
  class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
    val parent: View = itemView.findViewById(R.id.parent_frame)
    val title: TextView = itemView.findViewById(R.id.title)
    val image: ImageView = itemView.findViewById(R.id.image)
  }

  interface OnProblemReportClickListener {
    fun onProblemReportClick(problemReportType: EnumProblemReportType)
  }
}

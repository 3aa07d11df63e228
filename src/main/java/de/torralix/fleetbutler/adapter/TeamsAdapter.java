/*
 * Lists teams page by page through the paged base adapter and marks the team that Api reports as
 * selected. Page requests go to Api.getTeams, and each first page received is stored by TeamHelper
 * as the offline copy. A reload while no entries are shown puts that stored copy on screen first.
 * Clicking a team calls the click listener and then reloads silently, so every row is bound again
 * against the selected team once page 1 arrives.
 */
package de.torralix.fleetbutler.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import de.torralix.fleetbutler.R;
import de.torralix.fleetbutler.api.BasicCallback;
import de.torralix.fleetbutler.helper.PrintHelper;
import de.torralix.fleetbutler.helper.TeamHelper;
import de.torralix.fleetbutler_sdk.Api;
import de.torralix.fleetbutler_sdk.Callback;
import de.torralix.fleetbutler_sdk.models.Team;
import de.torralix.fleetbutler_sdk.models.TeamsResponse;

import org.json.JSONObject;

public class TeamsAdapter extends PaginatedAdapter<Team, TeamsAdapter.ViewHolder> {

  /**
   * Used for both team rows and the loading row. Its fields are read only in
   * onBindEntryViewHolder.
   */
  static class ViewHolder extends RecyclerView.ViewHolder {
    private final ImageView image;
    private final TextView title;
    private final View selectionIndicator;

    ViewHolder(View itemView) {
      super(itemView);
      image = itemView.findViewById(R.id.image);
      title = itemView.findViewById(R.id.title);
      selectionIndicator = itemView.findViewById(R.id.selection_indicator);
    }
  }

  private OnTouchItemListener mOnTouchItemListener;
  public void setOnTouchItemListener(OnTouchItemListener onTouchItemListener) {
    mOnTouchItemListener = onTouchItemListener;
  }

  protected void loadPage(final Context context, final int page) {
    Api.getInstance().getTeams(context, new Api.ParamsForGetTeamsBuilder().setPage(page),
        new BasicCallback<TeamsResponse>(context) {
          @Override
          public void success(TeamsResponse result) {
            // The base callback runs first, then the page goes into the list.
            super.success(result);
            onSuccess(result.teams, result.pagination);
            // Only page 1 is cached, so the stored copy always matches the start of the list.
            if (page == 1) {
              TeamHelper.setOfflineTeams(context, result);
            }
          }

          @Override
          public void failure(Callback.Error error, JSONObject errorResult) {
            onFailure(context, error, errorResult);
          }
        });
  }

  @Override
  public void reload(Context context, boolean silentReload) {
    if (mEntries.isEmpty()) {
      TeamsResponse offlineTeams = TeamHelper.getOfflineTeams(context);
      if (offlineTeams != null) {
        // The cached page goes through onSuccess like a fetched one, so it also sets the paging
        // state and calls the page-loaded listener.
        onSuccess(offlineTeams.teams, offlineTeams.pagination);
      }
    }
    // With silentReload the cached teams stay on screen until page 1 replaces them. Without it,
    // super.reload clears them again.
    super.reload(context, silentReload);
  }

  @Override
  protected ViewHolder onCreateEntryViewHolder(ViewGroup parent) {
    return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.layout_team_entry, parent, false));
  }

  @Override
  protected ViewHolder onCreateLoadingViewHolder(ViewGroup parent) {
    return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.list_entry_loading, parent, false));
  }

  @Override
  protected void onBindEntryViewHolder(ViewHolder holder, int position) {
    final Team team = mEntries.get(position);
    Team selectedTeam = Api.getInstance().getSelectedTeam();
    Context context = holder.image.getContext();

    // Image order: secondImage, then image, then the group icon when neither has a mediumUrl.
    if (team.secondImage != null && team.secondImage.mediumUrl != null) {
      PrintHelper.picture(context, team.secondImage.mediumUrl, holder.image, R.drawable.ic_group_black_24dp, false);
    } else if (team.image != null && team.image.mediumUrl != null) {
      PrintHelper.picture(context, team.image.mediumUrl, holder.image, R.drawable.ic_group_black_24dp, false);
    } else {
      holder.image.setImageResource(R.drawable.ic_group_black_24dp);
    }
    holder.title.setText(team.name);

    holder.itemView.setOnClickListener((View v) -> {
      if (mOnItemClickListener != null) {
        mOnItemClickListener.onItemClick(v, team);
        // Runs only when a click listener is set. The silent reload keeps the rows visible while
        // page 1 is fetched again, and its onSuccess redraws them all.
        reload(context, true);
      }
    });
    // Returns false without a listener, so the touch is not consumed and the click listener still
    // fires.
    holder.itemView.setOnTouchListener((view, motionEvent) -> mOnTouchItemListener != null && mOnTouchItemListener.onItemTouch(view, motionEvent));

    // The selected team is matched by id, and it gets the indicator and a darker background tint
    // on its image.
    if (selectedTeam != null && selectedTeam.id != null && selectedTeam.id.equals(team.id)) {
      // add tint if it is the selected team for the current user
      holder.selectionIndicator.setVisibility(View.VISIBLE);
      ViewCompat.setBackgroundTintList(holder.image, ContextCompat.getColorStateList(context, R.color.colorLightGray));
    } else {
      // remove tint if it is not the selected team or there is no selected team
      holder.selectionIndicator.setVisibility(View.GONE);
      ViewCompat.setBackgroundTintList(holder.image, ContextCompat.getColorStateList(context, R.color.colorLightLightGray));
    }

    holder.selectionIndicator.setVisibility(selectedTeam != null && selectedTeam.id != null && selectedTeam.id.equals(team.id) ? View.VISIBLE : View.GONE);
  }

  public interface OnTouchItemListener {
    /**
     * Returning true consumes the touch event.
     */
    boolean onItemTouch(View v, MotionEvent event);
  }
}

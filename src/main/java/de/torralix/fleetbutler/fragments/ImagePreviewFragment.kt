/*
 * Previews a captured image file whose path arrives as a Navigation argument, and lets the user
 * discard or accept it. Discarding deletes the file and navigates up within nav_host_fragment.
 * Accepting hands the same File to the host ImageCaptureActivity through onImageTaken.
 */
package de.torralix.fleetbutler.fragments

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView

import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import androidx.navigation.fragment.navArgs

import com.bumptech.glide.Glide

import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.ImageCaptureActivity

import java.io.File

class ImagePreviewFragment : Fragment() {
    /**
     * Resolved lazily from the fragment's arguments, so imagePath must be present when
     * onViewCreated reads it.
     */
    private val args: ImagePreviewFragmentArgs by navArgs()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_image_preview, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val image = File(args.imagePath)

        val imageView = view.findViewById<ImageView>(R.id.image_preview)
        Glide.with(view).load(image).into(imageView)

        val backButton = view.findViewById<ImageButton>(R.id.back_button)
        backButton.setOnClickListener {
            // The file is deleted first, then navigateUp is posted to the main looper so it runs
            // after this click handler returns.
            image.delete()
            Handler(Looper.getMainLooper()).post {
                val navController = Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
                navController.navigateUp()
            }

        }
        val acceptButton = view.findViewById<ImageButton>(R.id.accept_button)
        acceptButton.setOnClickListener {
            if (activity is ImageCaptureActivity) (activity as ImageCaptureActivity).onImageTaken(image)
        }
    }
}

/*
 * Shows a CameraX preview and, depending on the "feature_qr_code_scan" argument, either takes
 * full-quality photos or feeds frames to a QR code analyzer. onViewCreated reads the arguments,
 * wires the buttons and checks camera permission through the hosting ImageCaptureActivity; once
 * the view finder is laid out it calls setupCamera, which fetches the camera provider
 * asynchronously and then runs bindCameraUseCase. Photos are written to a new file on a
 * single-thread executor, and the save callback navigates to the image preview with the file's
 * absolute path. mCameraExecutor is shared by capture and analysis, while mCamera is used by the
 * torch button.
 */
package de.torralix.fleetbutler.fragments

import android.content.Context
import android.hardware.display.DisplayManager
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Size
import android.view.LayoutInflater
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.camera.core.AspectRatio
import androidx.camera.core.Camera
import androidx.camera.core.CameraSelector
import androidx.camera.core.ImageAnalysis
import androidx.camera.core.ImageCapture
import androidx.camera.core.ImageCaptureException
import androidx.camera.core.Preview
import androidx.camera.core.UseCase
import androidx.camera.lifecycle.ProcessCameraProvider
import androidx.camera.view.PreviewView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.navigation.Navigation
import com.google.android.material.button.MaterialButton
import de.torralix.fleetbutler.R
import de.torralix.fleetbutler.activities.ImageCaptureActivity
import de.torralix.fleetbutler.helper.CameraHelper
import de.torralix.fleetbutler.helper.QrCodeAnalyzer
import io.sentry.android.core.SentryLogcatAdapter
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

class CameraFragment : Fragment() {

    /**
     * Only built when not in QR mode, so it stays null while scanning and captureImage then does
     * nothing.
     */
    private var mImageCapture: ImageCapture? = null
    /**
     * Created only after permission is confirmed and shut down in onDestroyView; while null,
     * neither capture nor analysis runs.
     */
    private var mCameraExecutor: ExecutorService? = null
    private var mIsQrCoderReader = false
    private var mInfoText = ""
    private var mImageAnalyzer: ImageAnalysis? = null
    /**
     * The save callback reads the file from this field, not from the capture result.
     */
    private var mImageFile: File? = null

    private var mPreview: Preview? = null
    private var mCaptureButton: View? = null

    private val mDisplayManager by lazy {
        context?.let { it.getSystemService(Context.DISPLAY_SERVICE) as DisplayManager }
    }

    private var mViewFinder: PreviewView? = null

    private var mCameraProvider: ProcessCameraProvider? = null
    private var mLensFacing: Int = CameraSelector.LENS_FACING_BACK
    private var mCamera: Camera? = null
    private var mContainer: ConstraintLayout? = null

    /**
     * 0 means torch off and any other value means on; the button flips it between 0 and 1.
     */
    private var mFlashState = 0


    private val mDisplayListener = object : DisplayManager.DisplayListener {
        override fun onDisplayAdded(displayId: Int) = Unit
        override fun onDisplayRemoved(displayId: Int) = Unit
        // Acts only while the view exists and only for the display the view finder was attached
        // to, so capture and analysis keep the current screen rotation.
        override fun onDisplayChanged(displayId: Int) = view?.let { view ->
            if (displayId == mDisplayId) {
                mImageCapture?.targetRotation = view.display?.rotation ?: Surface.ROTATION_0
                mImageAnalyzer?.targetRotation = view.display?.rotation ?: 0
            }
        } ?: Unit
    }

    /**
     * Stays -1 until the posted block in onViewCreated reads the view finder's display.
     */
    private var mDisplayId: Int = -1

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_camera, container, false)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mContainer = null
        mViewFinder = null
        mCaptureButton = null

        // Shut down our background executor
        mCameraExecutor?.shutdown()

        // Unregister the display listener
        mDisplayManager?.unregisterDisplayListener(mDisplayListener)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mIsQrCoderReader = arguments?.getBoolean("feature_qr_code_scan", false) ?: false
        mInfoText = arguments?.getString("info_text") ?: ""
        // The layout root must be a ConstraintLayout, or this cast throws.
        mContainer = view as ConstraintLayout
        mViewFinder = mContainer?.findViewById(R.id.view_finder)
        mCaptureButton = mContainer?.findViewById(R.id.camera_capture_button)
        mCaptureButton?.setOnClickListener {
            captureImage()
        }
        mContainer?.findViewById<View>(R.id.back_button)?.setOnClickListener {
            (activity as? ImageCaptureActivity)?.overridePendingTransitionAndFinish()
        }
        // With a null handler the listener is called on the current thread's looper, which is the
        // main thread here.
        mDisplayManager?.registerDisplayListener(mDisplayListener, null)
        mFlashState = 0
        mContainer?.findViewById<MaterialButton>(R.id.toggle_flashlight)?.let { button ->
            button.setOnClickListener {
                // The icon tint changes even when no camera is bound or there is no flash unit;
                // the torch itself is switched only if both exist.
                if (mFlashState == 0) { // Off
                    mFlashState = 1
                    button.setIconTintResource(R.color.colorAccentDark)
                } else { // On
                    mFlashState = 0
                    button.setIconTintResource(R.color.colorIcons)
                }
                mCamera?.let { camera ->
                    if (camera.cameraInfo?.hasFlashUnit() == true) {
                        camera.cameraControl?.enableTorch(mFlashState != 0)
                    }
                }
            }
        }

        // INVISIBLE keeps the button's space in the layout while scanning; the scanner views use
        // GONE when not scanning.
        mCaptureButton?.visibility = if (this.mIsQrCoderReader) View.INVISIBLE else View.VISIBLE
        mContainer?.findViewById<View>(R.id.scanner_field)?.visibility = if (this.mIsQrCoderReader) View.VISIBLE else View.GONE
        mContainer?.findViewById<TextView>(R.id.scanner_info_text)?.let {
            it.visibility = if (this.mIsQrCoderReader) View.VISIBLE else View.GONE
            it.text = mInfoText
        }


        (activity as? ImageCaptureActivity)?.let { activity ->
            if (!ImageCaptureActivity.hasPermissions(activity)) {
                // The camera is not set up on this path, so mCameraExecutor stays null.
                activity.askForCameraPermission()
            } else {
                mCameraExecutor = Executors.newSingleThreadExecutor()
                // Posting waits for layout, so the view finder has a display whose id and rotation
                // can be read.
                mViewFinder?.let { viewFinder ->
                    // Wait for the views to be properly laid out
                    viewFinder.post {
                        // Keep track of the display in which this view is attached
                        mDisplayId = viewFinder.display?.displayId ?: -1
                        // Bind all camera use cases
                        setupCamera()
                    }
                }
            }
        }
    }

    private fun captureImage() {
        // Each capture gets a new file.
        mImageFile = CameraHelper.createImageFile(context)
        mCameraExecutor?.let { executor ->
            mImageFile?.let { imageFile ->
                val outputOptions = ImageCapture.OutputFileOptions.Builder(imageFile).setMetadata(ImageCapture.Metadata()).build()
                // takePicture returns Unit, so the elvis return only fires when mImageCapture is
                // null, and then no progress is shown.
                mImageCapture?.takePicture(outputOptions, executor, getOnImageSavedCallback()) ?: return
                showGlobalProgress()
            }
        }
    }

    private fun showGlobalProgress() {
        (activity as? ImageCaptureActivity)?.showGlobalProgress()
    }

    private fun dismissGlobalProgress() {
        (activity as? ImageCaptureActivity)?.dismissGlobalProgress()
    }

    /**
     * Both callbacks run on mCameraExecutor, not on the main thread.
     */
    private fun getOnImageSavedCallback() : ImageCapture.OnImageSavedCallback {
        return object : ImageCapture.OnImageSavedCallback {
            /**
             * A failed capture closes the activity instead of letting the user retry.
             */
            override fun onError(exc: ImageCaptureException) {
                dismissGlobalProgress()
                (activity as? ImageCaptureActivity)?.overridePendingTransitionAndFinish()
            }

            override fun onImageSaved(output: ImageCapture.OutputFileResults) {
                dismissGlobalProgress()
                showImage(mImageFile)
            }
        }
    }

    private fun showImage(imageFile: File?) {
        imageFile?.let { image ->
            val absolutePath = image.absolutePath
            if (absolutePath.isNotEmpty()) {
                // The callback arrives on the executor thread, so navigation is posted to the main
                // looper.
                Handler(Looper.getMainLooper()).post {
                    val navController = Navigation.findNavController(requireActivity(), R.id.nav_host_fragment)
                    val uri = absolutePath
                    // The absolute file path is passed as the preview's string argument.
                    val action = CameraFragmentDirections.actionCameraToImagePreview(uri)
                    navController.navigate(action)
                }
            }
        }
    }

    /** Initialize CameraX, and prepare to bind the camera use cases  */
    private fun setupCamera() {
        context?.let { context ->
            val cameraProviderFuture = ProcessCameraProvider.getInstance(context)

            // The listener runs on the main executor after the future completes, so get() returns
            // without blocking.
            cameraProviderFuture.addListener({

                mCameraProvider = cameraProviderFuture.get()

                // The back camera is preferred; with neither camera available this throws inside
                // the listener on the main thread.
                mLensFacing = when {
                    hasBackCamera() -> CameraSelector.LENS_FACING_BACK
                    hasFrontCamera() -> CameraSelector.LENS_FACING_FRONT
                    else -> throw IllegalStateException("Back and front camera are unavailable")
                }

                // Build and bind the camera use cases
                bindCameraUseCase()
            }, ContextCompat.getMainExecutor(context))
        }
    }

    /** Declare and bind preview, capture and analysis use cases  */
    private fun bindCameraUseCase() {
        // Falls back to rotation 0 when the view finder or its display is gone.
        val rotation = mViewFinder?.display?.rotation ?: 0
        val cameraProvider =
            mCameraProvider ?: throw IllegalStateException("Camera initialization failed.")
        val cameraSelector = CameraSelector.Builder().requireLensFacing(mLensFacing).build()
        val useCases = mutableListOf<UseCase>()
        // Preview and capture both use 4:3, so the saved photo keeps the framing shown on screen.
        val builder1 = Preview.Builder().setTargetAspectRatio(AspectRatio.RATIO_4_3).setTargetRotation(rotation)
        mPreview = builder1.build()
        mPreview?.let { useCases.add(it) }
        // Initialize Image Capture
        if (!mIsQrCoderReader) {
            mImageCapture =
                ImageCapture.Builder().setCaptureMode(ImageCapture.CAPTURE_MODE_MAXIMIZE_QUALITY)
                    .setTargetAspectRatio(AspectRatio.RATIO_4_3)
                    .setTargetRotation(rotation)
                    .build()
        }
        mImageCapture?.let { useCases.add(it) }
        // Initialize QR Code Analysis
        if (mIsQrCoderReader) {
            // STRATEGY_KEEP_ONLY_LATEST drops frames that arrive while the analyzer is busy, so
            // decoding never falls behind the camera.
            val imageAnalyzer = ImageAnalysis.Builder()
                .setTargetResolution(Size(1280, 720))
                .setBackpressureStrategy(ImageAnalysis.STRATEGY_KEEP_ONLY_LATEST)
                .setTargetRotation(rotation)
                .build()
            // Without an executor no analyzer is attached, but the use case is still bound and
            // produces no results.
            mCameraExecutor?.let {
                // The detection callback runs on the executor thread, and onQrCodeDetected is
                // called from there.
                imageAnalyzer.setAnalyzer(it, QrCodeAnalyzer { qrCode ->
                    (activity as? ImageCaptureActivity)?.onQrCodeDetected(qrCode)
                })
            }
            mImageAnalyzer = imageAnalyzer
        }
        mImageAnalyzer?.let { useCases.add(it) }
        // Must unbind the use-cases before rebinding them
        cameraProvider.unbindAll()
        try {
            // A variable number of use-cases can be passed here -
            // camera provides access to CameraControl & CameraInfo
            mCamera = cameraProvider.bindToLifecycle(viewLifecycleOwner, cameraSelector, *useCases.toTypedArray())
            // The surface provider is attached after binding; if binding throws, the preview never
            // gets a surface.
            mPreview?.setSurfaceProvider(mViewFinder?.surfaceProvider);
        } catch (exc: Exception) {
            // Binding failures are only logged, and mCamera keeps its previous value, which is
            // null on the first attempt.
            SentryLogcatAdapter.e(CameraFragment::class.java.name, "Use case binding failed", exc)
        }
    }

    /** Returns true if the device has an available back camera. False otherwise */
    private fun hasBackCamera(): Boolean {
        // Returns false while the provider has not been obtained yet.
        return mCameraProvider?.hasCamera(CameraSelector.DEFAULT_BACK_CAMERA) ?: false
    }

    /** Returns true if the device has an available front camera. False otherwise */
    private fun hasFrontCamera(): Boolean {
        return mCameraProvider?.hasCamera(CameraSelector.DEFAULT_FRONT_CAMERA) ?: false
    }

}

/*
 * Builds a host screen that drives the scanner and analytics libraries from onCreate and prints
 * each outcome through out. onCreate runs its steps in a fixed order: the WebView content, the
 * download receiver, the print adapter and gesture listener, the recogniser lookups, two barcode
 * frame handlers, and the analytics start. It then calls scanPages, which ends in startScanner,
 * and after that calls recognise. The two static latches are counted down by callbacks, the
 * contour result handler and AnalyticsPrinter, so a test can wait on them. startScanner must run
 * before onResume because that is where cameraView gets its value.
 */
package example;

import android.app.DownloadManager;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.RectF;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import belritor.CustomPrintDocumentAdapter;
import belritor.DownloadBroadCastReceiver;
import belritor.MyWebviewClient;
import brasaza.ViewGesturesRenderer_GestureListener;
import com.appsee.Appsee;
import com.appsee.AppseeListener;
import com.appsee.AppseeScreenDetectedInfo;
import com.appsee.AppseeSessionEndedInfo;
import com.appsee.AppseeSessionEndingInfo;
import com.appsee.AppseeSessionStartedInfo;
import com.appsee.AppseeSessionStartingInfo;
import io.gallero.sdk.GalleroSDK;
import io.gallero.sdk.GalleroSDKInitializer;
import io.gallero.sdk.barcode.SilentBarcodeDetectorFrameHandler;
import io.gallero.sdk.barcode.entity.BarcodeScanningResult;
import io.gallero.sdk.pagestorage.PageStorageModule;
import io.gallero.sdk.textorientation.DefaultTextOrientationScanner_Factory;
import io.gallero.sdk.ui.camera.FinderOverlayView;
import io.gallero.sdk.ui.camera.ShutterButton;
import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent;
import io.gallero.sdk.ui.entity.workflow.PayFormWorkflowStepResult;
import io.gallero.sdk.ui.entity.workflow.WorkflowStep;
import io.gallero.sdk.ui.view.barcode.BarcodeCameraFragment;
import io.gallero.sdk.ui.view.camera.CameraFragment;
import io.gallero.sdk.ui.view.edit.EditPolygonFragment;
import io.gallero.sdk.ui.view.workflow.camera.WorkflowFrameHandler;
import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.concurrent.CountDownLatch;
import net.syvodor.snap.R;
import net.syvodor.snap.blob.BlobFactory;
import net.syvodor.snap.blob.BlobManager;
import net.syvodor.snap.camera.AutoSnappingController;
import net.syvodor.snap.camera.ContourDetectorFrameHandler;
import net.syvodor.snap.camera.GalleroCameraView;
import net.syvodor.snap.camera.PreviewBuffer;
import net.syvodor.snap.camera.SilentContourDetectorFrameHandler;
import net.syvodor.snap.chequescanner.ChequeScanner;
import net.syvodor.snap.chequescanner.ChequeScannerFrameHandler;
import net.syvodor.snap.chequescanner.ChequeScannerImplFactory;
import net.syvodor.snap.dcscanner.DCScanner;
import net.syvodor.snap.dcscanner.DCScannerImplFactory;
import net.syvodor.snap.entity.Blob;
import net.syvodor.snap.entity.DocumentType;
import net.syvodor.snap.entity.Language;
import net.syvodor.snap.entity.Page;
import net.syvodor.snap.language.LanguageDetectorFactory;
import net.syvodor.snap.payformscanner.PayFormScanner;
import net.syvodor.snap.payformscanner.PayFormScannerImplFactory;
import net.syvodor.snap.persistence.BlobStoreStrategy;
import net.syvodor.snap.persistence.PageFactory;
import net.syvodor.snap.persistence.PageProcessor;
import net.syvodor.snap.persistence.PageStoreStrategy;
import net.syvodor.snap.settings.BlobSettings;
import net.syvodor.snap.util.bitmap.BitmapLruCache;

/** The host app's part: what the app does with this library when its screen starts. */
public class ExampleActivity extends FragmentActivity {
    /**
     * Every line of output goes through this stream, and because the field is static and not
     * final, code in the package can point it somewhere else to capture the output.
     */
    static PrintStream out = System.out;
    /**
     * AnalyticsPrinter.onAppseeSessionStarted counts this latch down, and the test waits up to 10
     * seconds for it because the session starts off the main thread.
     */
    static final CountDownLatch analyticsStarted = new CountDownLatch(1);
    /** Counts down when the scanner has reported its first camera frame. */
    static final CountDownLatch scannerFrame = new CountDownLatch(1);
    /**
     * Set only in startScanner, and used by onResume and onPause, so the lifecycle methods depend
     * on onCreate having reached startScanner.
     */
    private GalleroCameraView cameraView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The WebView is the first content view, and the camera layout is added on top of it later
        // with addContentView.
        WebView webView = new WebView(this);
        webView.setWebViewClient(new MyWebviewClient(this, webView, "first", "second"));
        setContentView(webView);
        // Reads the typeName from the activation record that TypeManager holds for the WebView's
        // client, which shows which client object is actually set.
        out.println("peers: WebView client set: " + mono.android.TypeManager.getActivation(webView.getWebViewClient()).typeName);

        DownloadBroadCastReceiver receiver = new DownloadBroadCastReceiver();
        // RECEIVER_EXPORTED lets broadcasts from outside the app, such as the download manager's
        // completion broadcast, reach this receiver.
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), RECEIVER_EXPORTED);
        out.println("peers: download receiver registered");

        CustomPrintDocumentAdapter printAdapter = new CustomPrintDocumentAdapter("Hello from the example");
        ViewGesturesRenderer_GestureListener gestures = new ViewGesturesRenderer_GestureListener();
        // Prints the first activation parameter of the print adapter and the managed type
        // registered for the gesture listener's class.
        out.println("peers: print adapter and gesture listener created: "
                + mono.android.TypeManager.getActivation(printAdapter).parameters[0] + ", "
                + mono.android.Runtime.getRegistration(gestures.getClass()).managedType);

        out.println("recog: document type " + DocumentType.getByMimeType("invoice").getDisplayName(this)
                + ", device language " + LanguageDetectorFactory.createWithContext(this).detectLanguage());

        // The result handler is registered before handleFrame so that it already sees the result
        // of the frame handed in on the next lines.
        SilentBarcodeDetectorFrameHandler barcodes = new SilentBarcodeDetectorFrameHandler(this, new GalleroSDK(this));
        barcodes.addResultHandler(result -> {
            out.println("barcode: preview frame handed in, licence invalid: "
                    + (result.getErrorCode() == BarcodeScanningResult.ERROR_LICENSE_INVALID));
            return true;
        });
        // A zero-filled frame sized as a 4:2:0 preview at 640 by 480: 640 * 480 = 307200 luma
        // bytes plus half as many chroma bytes gives 460800.
        PreviewBuffer.FrameHandler.Frame frame = new PreviewBuffer.FrameHandler.Frame(new byte[640 * 480 * 3 / 2], 640, 480, 90, null, new RectF(0, 0, 1, 1), 640, 480);
        barcodes.handleFrame(frame);
        // The older barcode handler is given the same frame, and a RuntimeException from it is
        // printed rather than allowed to abort onCreate.
        try {
            new net.syvodor.snap.camera.BarcodeDetectorFrameHandler(this, new net.syvodor.snap.GalleroSDK(this)).handleFrame(frame);
        } catch (RuntimeException e) {
            out.println("barcode (older path): " + e.getMessage());
        }

        // The listener is added before start so that it receives the events of the session that
        // start begins.
        Appsee.addListener(new AnalyticsPrinter());
        Appsee.start(this, "example-made-up-api-key");
        out.println("analytics: started with a made-up API key");

        // onCreate cannot throw checked exceptions, so any exception from the two steps is wrapped
        // in a RuntimeException, which fails the activity's creation.
        try {
            scanPages();
            recognise();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** Scanner pages: a snapped JPEG becomes a page, OCR data comes from the assets, the screens start. */
    private void scanPages() throws Exception {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        PageStoreStrategy pageStore = new PageStoreStrategy(getApplication(), preferences);
        PageProcessor pageProcessor = new PageProcessor(new PageFactory(pageStore), pageStore, getResources(),
                preferences, new BitmapLruCache());
        // Draws a dark 1200 by 900 photo with a 600 by 600 white sheet in its middle: offset 0 and
        // stride 600 with x 300 and y 150 fill columns 300 to 899 and rows 150 to 749, which
        // leaves (1200 - 600) / 2 = 300 and (900 - 600) / 2 = 150 on each side.
        Bitmap photo = Bitmap.createBitmap(1200, 900, Bitmap.Config.ARGB_8888);
        photo.eraseColor(Color.DKGRAY);
        int[] sheet = new int[600 * 600];
        Arrays.fill(sheet, Color.WHITE);
        photo.setPixels(sheet, 0, 600, 300, 150, 600, 600);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        photo.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        // The JPEG bytes become a page, and the print that follows shows the page's storage
        // directory and the polygon found for it.
        Page page = pageProcessor.createPage(jpeg.toByteArray(), 0);
        out.println("pages: page created in " + pageStore.getPageDir(page.getId()) + ", polygon " + page.getPolygon());

        BlobStoreStrategy blobStore = new BlobStoreStrategy(getApplication(), preferences);
        BlobFactory blobFactory = new BlobFactory(blobStore, new BlobSettings(), getAssets());
        BlobManager blobManager = new BlobManager(blobStore, getAssets(), blobFactory);
        // Each German OCR blob from the factory is fetched before the query below, so that the
        // list can include German.
        for (Blob blob : blobFactory.ocrLanguageBlobs(Language.DEU)) {
            blobManager.fetch(blob);
        }
        out.println("pages: OCR languages with their data files: " + blobManager.getAllLanguagesWithAvailableOcrBlobs());

        // commitNow attaches the three fragments synchronously, so they exist before the print and
        // before startScanner adds the camera layout.
        getSupportFragmentManager().beginTransaction().add(new CameraFragment(), "camera")
                .add(new BarcodeCameraFragment(), "barcode").add(new EditPolygonFragment(), "edit").commitNow();
        // Builds the UI component with its page storage module and prints only the class name of
        // the page storage it provides.
        out.println("pages: camera, barcode and edit-polygon screens injected; page storage: "
                + DaggerSDKUIComponent.builder().application(getApplication())
                .pageStorageModule(new PageStorageModule(getApplication())).build().pageStorage().getClass().getSimpleName());
        // Called last, so the scanner's views are added after the fragments; this call sets
        // cameraView for the lifecycle methods.
        startScanner();
    }

    /** The scanner: initialised, a camera screen with finder and shutter, contour detection and auto-snap. */
    private void startScanner() {
        // The SDK is initialised before the licence check and before any scanner view is created.
        new GalleroSDKInitializer().initialize(getApplication());
        out.println("scanner: SDK initialised, licence valid: " + new GalleroSDK(this).isLicenseValid());
        // The layout is inflated with no parent, then added as extra content filling the window
        // over the WebView.
        View screen = getLayoutInflater().inflate(R.layout.example_camera, null);
        addContentView(screen, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        cameraView = screen.findViewById(R.id.example_camera_view);
        FinderOverlayView finder = screen.findViewById(R.id.example_finder);
        // The contour detector is attached to the camera view and feeds its results to the finder
        // overlay and to the handler below.
        ContourDetectorFrameHandler contourDetector = SilentContourDetectorFrameHandler.attach(cameraView);
        contourDetector.addResultHandler(finder);
        // This handler prints each detection result, flags the invalid-licence error code, and
        // releases scannerFrame for the test.
        contourDetector.addResultHandler(frame -> {
            out.println("scanner: the camera frame gave " + frame.detectionResult
                    + (frame.errorCode == ContourDetectorFrameHandler.DetectedFrame.ERROR_LICENSE_INVALID ? ", error: licence invalid" : ""));
            scannerFrame.countDown();
            return false;
        });
        // Auto-snapping is attached to the same camera view and contour detector, and its callback
        // only prints before returning true.
        AutoSnappingController autoSnapping = AutoSnappingController.attach(cameraView, contourDetector);
        autoSnapping.setAutoSnappingCallback(() -> {
            out.println("scanner: auto-snap shoots");
            return true;
        });
        ShutterButton shutter = screen.findViewById(R.id.example_shutter);
        // post defers showAutoButton to a later pass of the main thread's queue, after the view
        // has been attached.
        shutter.post(shutter::showAutoButton);
        out.println("scanner: camera view with finder and shutter shown, contour detector and auto-snap attached");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Resumes the camera view after the activity's own resume; the test's setup call reaches
        // this point.
        cameraView.onResume();
    }

    @Override
    protected void onPause() {
        // The camera view is paused before super.onPause, so the camera stops while the activity
        // is still counted as resumed.
        cameraView.onPause();
        super.onPause();
    }

    /** Scanner recognition: still images go to the recognisers; camera frames wait behind the licence gate. */
    private void recognise() throws Exception {
        // Builds its own blob store and manager from the same preferences, separate from the ones
        // in scanPages.
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
        BlobStoreStrategy blobStore = new BlobStoreStrategy(getApplication(), preferences);
        BlobManager blobManager = new BlobManager(blobStore, getAssets(), new BlobFactory(blobStore, new BlobSettings(), getAssets()));
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // A blank 64 by 48 bitmap compressed to JPEG is the one input given to the cheque,
        // certificate and text-orientation recognisers below.
        Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        ChequeScanner chequeScanner = ChequeScannerImplFactory.proxyProvideChequeScanner(blobManager);
        DCScanner dcScanner = DCScannerImplFactory.proxyProvideDCScanner(blobManager);
        out.println("recog: cheque recognised " + chequeScanner.recognizeChequeJPEG(jpeg.toByteArray(), 64, 48, 0).recognitionSuccessful
                + ", certificate recognised " + dcScanner.detectAndRecognizeDCJPEG(jpeg.toByteArray(), 64, 48, 0).recognitionSuccessful
                + ", text orientation " + DefaultTextOrientationScanner_Factory.newDefaultTextOrientationScanner(blobManager)
                .recognizeJPEG(jpeg.toByteArray(), 64, 48, 0.5f));

        // This camera view is created only to host the handlers and is never added to the layout.
        GalleroCameraView cameraView = new GalleroCameraView(this);
        ChequeScannerFrameHandler.attach(cameraView, chequeScanner);
        PayFormScanner payFormScanner = PayFormScannerImplFactory.create(blobManager);
        WorkflowFrameHandler workflow = WorkflowFrameHandler.Companion.attach(cameraView);
        workflow.setWorkflowStep(new WorkflowStep());
        // The factory maps a workflow step to a scanner, and that scanner passes the frame's
        // bytes, size and orientation to the pay-form recogniser and wraps the result.
        workflow.setWorkflowScannersFactory(step -> frame -> new PayFormWorkflowStepResult(
                payFormScanner.recognizeForm(frame.frame, frame.width, frame.height, frame.frameOrientation), null));
        // The 64 by 48 frame is 64 * 48 * 3 / 2 = 4608 bytes, and the RuntimeException it can
        // raise is printed, so onCreate carries on.
        try {
            // a preview frame, as the camera hands it to the attached handlers
            workflow.handleFrame(new PreviewBuffer.FrameHandler.Frame(new byte[64 * 48 * 3 / 2], 64, 48, 90, null,
                    new RectF(0, 0, 1, 1), 64, 48));
        } catch (RuntimeException e) {
            out.println("recog: cheque and pay-form workflow handlers attached; a frame stops at the gate: " + e.getMessage());
        }
    }

    /** Prints what the analytics session does, as the SDK tells its listeners. */
    static class AnalyticsPrinter implements AppseeListener {
        public void onAppseeSessionStarting(AppseeSessionStartingInfo info) {
            out.println("analytics: session starting");
        }

        public void onAppseeSessionStarted(AppseeSessionStartedInfo info) {
            out.println("analytics: session started");
            // Releases the test, which is waiting on analyticsStarted before it idles the main
            // looper.
            analyticsStarted.countDown();
        }

        public void onAppseeScreenDetected(AppseeScreenDetectedInfo info) {
            out.println("analytics: screen detected '" + info.getScreenName() + "'");
        }

        public void onAppseeSessionEnding(AppseeSessionEndingInfo info) {
            out.println("analytics: session ending");
        }

        public void onAppseeSessionEnded(AppseeSessionEndedInfo info) {
            // Prints the end of the session, which the test brings about with pause and stop.
            out.println("analytics: session ended, its file kept for the uploader");
        }
    }
}

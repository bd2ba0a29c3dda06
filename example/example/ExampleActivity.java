package example;

import android.app.Activity;
import android.app.DownloadManager;
import android.content.IntentFilter;
import android.os.Bundle;
import android.webkit.WebView;
import belritor.CustomPrintDocumentAdapter;
import belritor.DownloadBroadCastReceiver;
import belritor.MyWebviewClient;
import brasaza.ViewGesturesRenderer_GestureListener;
import java.io.PrintStream;
import net.syvodor.snap.entity.DocumentType;
import net.syvodor.snap.language.LanguageDetectorFactory;

/** The host app's part: what the app does with this library when its screen starts. */
public class ExampleActivity extends Activity {
    static PrintStream out = System.out;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        WebView webView = new WebView(this);
        webView.setWebViewClient(new MyWebviewClient(this, webView, "first", "second"));
        setContentView(webView);
        out.println("peers: WebView client set: " + mono.android.TypeManager.getActivation(webView.getWebViewClient()).typeName);

        DownloadBroadCastReceiver receiver = new DownloadBroadCastReceiver();
        registerReceiver(receiver, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE), RECEIVER_EXPORTED);
        out.println("peers: download receiver registered");

        CustomPrintDocumentAdapter printAdapter = new CustomPrintDocumentAdapter("Hello from the example");
        ViewGesturesRenderer_GestureListener gestures = new ViewGesturesRenderer_GestureListener();
        out.println("peers: print adapter and gesture listener created: "
                + mono.android.TypeManager.getActivation(printAdapter).parameters[0] + ", "
                + mono.android.Runtime.getRegistration(gestures.getClass()).managedType);

        out.println("recog: document type " + DocumentType.getByMimeType("invoice").getDisplayName(this)
                + ", device language " + LanguageDetectorFactory.createWithContext(this).detectLanguage());
    }
}

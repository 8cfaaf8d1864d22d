/*
 * Checks ProgramViewActivity as the game opens it. Each test first launches MainGameActivity,
 * because openProgramView starts the view from MainGameActivity.instance, then builds the view
 * from the intent the game started. The tests cover the user agent, bridge and load callback, page
 * events and the error dialog, and the loading dots. They also cover JavaScript dialogs, evaluated
 * scripts, the icon and name images, both ways to close the view and the camera file chooser.
 */
package com.callenia.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContextWrapper;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.callenia.controller.JsBridge;
import com.callenia.controller.ProgramViewHelper;
import com.dashi.ddd.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import static com.callenia.main.TestViews.find;
import static com.callenia.main.TestViews.lastGameCall;
import static com.callenia.main.TestViews.tapInDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ProgramViewActivityTest {

    private static final String URL = "http://localhost/program";

    private ActivityController<MainGameActivity> game;
    private final List<ActivityController<ProgramViewActivity>> views = new ArrayList<>();

    @Before
    public void startGame() {
        // Reuses the fully set up game launch from MainGameActivityTest.
        game = MainGameActivityTest.launch(true);
    }

    @After
    public void destroyAll() {
        for (ActivityController<ProgramViewActivity> view : views) {
            // Views are destroyed first, so the game that started them is torn down last.
            view.destroy();
        }
        game.destroy();
    }

    /** The game opens a program view, as it does through ProgramViewHelper. */
    private ProgramViewActivity open() {
        // Passes agent AgentA and load callback id 7, which the opening test later finds in the
        // settings and in viewDidLoad.
        ProgramViewHelper.openProgramView(URL, "AgentA", 7);
        // The helper starts the view through the game activity, so the intent is taken from the
        // game's started list and built by hand.
        Intent started = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(ProgramViewActivity.class.getName(), started.getComponent().getClassName());
        // setup() runs the view through create, start and resume; by the end, viewDidLoad 7 has
        // been reported.
        views.add(Robolectric.buildActivity(ProgramViewActivity.class, started).setup());
        return views.get(views.size() - 1).get();
    }

    private static WebView web(Activity view) {
        return find(view.getWindow().getDecorView(), WebView.class, null);
    }

    @Test
    public void opensThePageWithTheGamesAgentAndBridge() {
        ProgramViewActivity view = open();
        assertEquals("viewDidLoad 7", lastGameCall());
        WebView web = web(view);
        assertEquals(URL, shadowOf(web).getLastLoadedUrl());
        assertEquals("AgentA", web.getSettings().getUserAgentString());
        assertTrue(web.getSettings().getJavaScriptEnabled());

        ((JsBridge) shadowOf(web).getJavascriptInterface("JSBridge")).postMessage("hello");
        assertEquals("onPostMessage hello", lastGameCall());
    }

    @Test
    public void pageEventsReachTheGameAndShowThePage() {
        ProgramViewActivity view = open();
        WebView web = web(view);
        WebViewClient client = shadowOf(web).getWebViewClient();
        client.onPageStarted(web, URL, null);
        assertEquals("onPageStarted " + URL, lastGameCall());
        // The page's container stays hidden while the page loads and is shown once loading
        // finishes.
        assertEquals(View.GONE, ((View) web.getParent()).getVisibility());
        client.onPageFinished(web, URL);
        assertEquals("onPageFinished " + URL, lastGameCall());
        assertEquals(View.VISIBLE, ((View) web.getParent()).getVisibility());

        // A load error reports its code and description, then shows an alert whose confirm button
        // finishes the view.
        client.onReceivedError(web, -2, "unreachable", URL);
        assertEquals("onReceivedError -2 unreachable", lastGameCall());
        assertEquals("网络连接失败，请稍后再试", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        tapInDialog("确定");
        assertTrue(view.isFinishing());
    }

    private static int focusedDot(Activity view) {
        // Returns the index of the one dot drawn with the focus drawable, or -1 if none is; a
        // second focused dot fails the assertion.
        int[] dots = {R.id.iv_1, R.id.iv_2, R.id.iv_3};
        int focused = -1;
        for (int i = 0; i < dots.length; i++) {
            if (shadowOf(view.findViewById(dots[i]).getBackground()).getCreatedFromResId() == R.drawable.dot_focus) {
                assertEquals(-1, focused);
                focused = i;
            }
        }
        return focused;
    }

    /** Runs the next tick of the dot timer, which posts from its own thread. */
    private static void nextTick() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Pending work is run first, so only the next timer post remains. The loop then polls
        // every 10 ms for up to 2000 ms (about 200 checks), and one task is run at the end.
        looper.idle();
        for (int waited = 0; looper.isIdle() && waited < 2000; waited += 10) {
            Thread.sleep(10);
        }
        looper.runOneTask();
    }

    @Test
    public void focusedDotMovesOnEachTick() throws InterruptedException {
        ProgramViewActivity view = open();
        nextTick();
        int first = focusedDot(view);
        nextTick();
        // Focus moves one dot forward and wraps around: from index 2 it goes to 0.
        assertEquals((first + 1) % 3, focusedDot(view));
    }

    @Test
    public void jsDialogsAnswerThePage() {
        ProgramViewActivity view = open();
        WebView web = web(view);
        WebChromeClient chrome = shadowOf(web).getWebChromeClient();
        // The receiver does nothing, so each result's own state is what gets checked.
        JsResult.ResultReceiver page = result -> { };

        JsResult alert = new JsResult(page);
        chrome.onJsAlert(web, URL, "note", alert);
        tapInDialog("确定");
        assertTrue(alert.getResult());

        JsResult cancelled = new JsResult(page);
        chrome.onJsConfirm(web, URL, "sure?", cancelled);
        tapInDialog("取消");
        // The cancel button cancels the confirm instead of confirming it.
        assertTrue(shadowOf(cancelled).wasCancelled());
        JsResult confirmed = new JsResult(page);
        chrome.onJsConfirm(web, URL, "sure?", confirmed);
        tapInDialog("确定");
        assertTrue(confirmed.getResult());
        assertFalse(shadowOf(confirmed).wasCancelled());

        JsPromptResult prompt = new JsPromptResult(page);
        chrome.onJsPrompt(web, URL, "name?", "default", prompt);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The prompt dialog is built on the view activity's context, not the application's.
        assertSame(view, ((ContextWrapper) dialog.getContext()).getBaseContext());
        // The field starts with the page's default text, and whatever is typed there is returned
        // to the page on confirm.
        find(dialog.getWindow().getDecorView(), EditText.class, "default").setText("typed");
        tapInDialog("确定");
        assertTrue(prompt.getResult());
        assertEquals("typed", prompt.getStringResult());
    }

    @Test
    public void evaluatedScriptResultsReachTheGame() {
        ProgramViewActivity view = open();
        WebView web = web(view);
        // The script goes to the page unchanged, and its result comes back with callback id 5.
        view.evaluateJs("document.title", 5);
        assertEquals("document.title", shadowOf(web).getLastEvaluatedJavascript());
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue("\"Title\"");
        assertEquals("onEvaluateJavaScript 5 \"Title\"", lastGameCall());
        // A null result makes no call, so the last call still holds the title.
        shadowOf(web).getLastEvaluatedJavascriptCallback().onReceiveValue(null);
        assertEquals("onEvaluateJavaScript 5 \"Title\"", lastGameCall());
    }

    @Test
    public void programIconAndNameShowImageFiles() throws Exception {
        ProgramViewActivity view = open();
        File image = new File("src/main/res/drawable/dot_focus.png"); // 16 x 16
        float density = view.getResources().getDisplayMetrics().density;
        // The same image file serves as both the icon and the name, each shown as an image.
        view.setProgramIcon(image.getPath());
        view.setProgramName(image.getPath());
        for (int id : new int[]{R.id.program_icon, R.id.program_name}) {
            ImageView shown = view.findViewById(id);
            assertNotNull(shown.getDrawable());
            // Both are sized to 8 dp rounded to pixels; at density 2.0 that is 16 px.
            assertEquals(Math.round(8 * density), shown.getLayoutParams().width);
            assertEquals(Math.round(8 * density), shown.getLayoutParams().height);
        }
        // Hiding uses INVISIBLE, so the views keep their place in the layout.
        view.setProgramIconVisible(false);
        view.setProgramNameVisible(false);
        assertEquals(View.INVISIBLE, view.findViewById(R.id.program_icon).getVisibility());
        assertEquals(View.INVISIBLE, view.findViewById(R.id.program_name).getVisibility());
        view.setProgramIconVisible(true);
        view.setProgramNameVisible(true);
        assertEquals(View.VISIBLE, view.findViewById(R.id.program_icon).getVisibility());
        assertEquals(View.VISIBLE, view.findViewById(R.id.program_name).getVisibility());
    }

    @Test
    public void closeButtonAndBridgeCloseTheView() {
        ProgramViewActivity view = open();
        // The close button finishes the view directly.
        find(view.getWindow().getDecorView(), Button.class, "关闭").performClick();
        assertTrue(view.isFinishing());

        view = open();
        ((JsBridge) shadowOf(web(view)).getJavascriptInterface("JSBridge")).close();
        // Bridge close runs on the UI thread, so the main looper must run before the view shows as
        // finishing.
        ShadowLooper.idleMainLooper();
        assertTrue(view.isFinishing());
    }

    @Test
    public void fileChooserHandsTheCameraPhotoToThePage() throws InterruptedException {
        ProgramViewActivity view = open();
        // Without the permission, the page gets no file and can ask again.
        MainGameActivityTest.PageCallback denied = MainGameActivityTest.showFileChooser(web(view));
        tapInDialog("拍照");
        assertNull(denied.received.get(0));
        // This activity has its own tap interval, clickIntervalMs, so the test sleeps past it
        // before tapping again.
        Thread.sleep(ProgramViewActivity.clickIntervalMs + 1);
        // Only the camera permission is granted here, whereas the game activity test also grants
        // storage.
        shadowOf(view.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MainGameActivityTest.PageCallback page = MainGameActivityTest.showFileChooser(web(view));
        tapInDialog("拍照");
        IntentForResult camera = shadowOf(view).getNextStartedActivityForResult();
        Uri photo = MainGameActivityTest.cameraOutput(camera);
        // The camera result carries no data, and the page gets the URI that was handed to the
        // camera.
        shadowOf(view).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, page.received.get(0));
        // A later result does not call the answered callback again.
        shadowOf(view).receiveResult(camera.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, page.received.size());
    }
}

/*
 * Drives MainGameActivity under Robolectric, launching it as the home screen does. It checks the
 * single-instance guard, back handling on the web layer and the layer's JavaScript alerts. It also
 * checks the sub-game start intent and how sub-game results reach the native game, with native
 * calls read as text through lastGameCall(). Last, it follows the file chooser from the picker
 * dialog through permissions to the camera and album results.
 */
package com.callenia.main;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import static com.callenia.main.TestViews.find;
import static com.callenia.main.TestViews.lastGameCall;
import static com.callenia.main.TestViews.tapInDialog;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainGameActivityTest {

    /**
     * Holds every controller launched in a test, in launch order, so that destroyGames can tear
     * them all down.
     */
    private final List<ActivityController<MainGameActivity>> launched = new ArrayList<>();

    /** Launches the game as the launcher does; tests destroy it after, as its guard is static. */
    static ActivityController<MainGameActivity> launch(boolean setup) {
        // This is the same intent the home screen launcher sends, so the activity sees a normal
        // launch.
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage("com.dashi.ddd");
        ActivityController<MainGameActivity> game = Robolectric.buildActivity(MainGameActivity.class, launcher);
        // setup() runs create, start and resume; create() alone is enough to see whether a second
        // launch finishes itself at once.
        return setup ? game.setup() : game.create();
    }

    private MainGameActivity game() {
        launched.add(launch(true));
        return launched.get(launched.size() - 1).get();
    }

    @After
    public void destroyGames() {
        // A game left alive would still be the live instance when the next test launches, and
        // startsOnceAsTheLandscapeGame shows that a live instance makes a new launch finish.
        for (ActivityController<MainGameActivity> game : launched) {
            game.destroy();
        }
    }

    @Test
    public void startsOnceAsTheLandscapeGame() {
        MainGameActivity game = game();
        assertTrue(game.getApplication() instanceof FishApplication);
        assertSame(game.getApplication(), FishApplication.getInstance());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, game.getRequestedOrientation());
        assertSame(game, MainGameActivity.instance);

        // A second launch while the first is alive finishes itself and leaves the first as
        // instance.
        launched.add(launch(false));
        assertTrue(launched.get(1).get().isFinishing());
        assertSame(game, MainGameActivity.instance);
        assertFalse(game.isFinishing());
    }

    @Test
    public void backWalksTheWebLayerAndIsAlwaysConsumed() {
        MainGameActivity game = game();
        WebView web = game.getBackHandler();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With no page loaded, back is still consumed and the game stays open.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertFalse(game.isFinishing());

        game.dispatchUiUpdate();
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, web.getVisibility());
        for (String url : new String[]{"http://localhost/one", "http://localhost/two"}) {
            web.loadUrl(url);
            // Robolectric's WebView keeps no history of its own, so each load is pushed by hand;
            // back then has one page to return to.
            shadowOf(web).pushEntryToHistory(url);
        }
        game.dispatchUiUpdate();
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, web.getVisibility());

        // With history present, back steps the layer from the second page to the first instead of
        // leaving the game.
        assertTrue(game.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals("http://localhost/one", web.getUrl());
        assertFalse(game.isFinishing());
    }

    @Test
    public void webLayerAlertsLetThePageGoOn() {
        WebView web = game().getBackHandler();
        JsResult alert = new JsResult(result -> { });
        // The chrome client answers the alert itself: it returns true, meaning it handled the
        // alert, and confirms it so the page's script goes on.
        assertTrue(shadowOf(web).getWebChromeClient().onJsAlert(web, "http://localhost/one", "note", alert));
        assertTrue(alert.getResult());
    }

    @Test
    public void subGameResultsReachTheNativeGame() throws Throwable {
        MainGameActivity game = game();
        // The arguments map to extras in this order: phone, deviceType 2, musicSwitch 3L,
        // packetHost, packetPort, loginScene, parameter, sex 1, userId 42, serverId 7, soundSwitch
        // 0.5f.
        game.startGame("phone", 2, 3L, "host", "port", "scene", "param", 1, 42, 7, 0.5f);
        IntentForResult started = shadowOf(game).getNextStartedActivityForResult();
        // Request code 900 is the one that onActivityResult later recognizes as the sub-game.
        assertEquals(900, started.requestCode);
        Intent extras = started.intent;
        assertEquals(3L, extras.getLongExtra("musicSwitch", 0));
        assertEquals("host", extras.getStringExtra("packetHost"));
        assertEquals("phone", extras.getStringExtra("phone"));
        assertEquals(2, extras.getIntExtra("deviceType", 0));
        assertEquals(7, extras.getIntExtra("serverId", 0));
        assertEquals("port", extras.getStringExtra("packetPort"));
        assertEquals("scene", extras.getStringExtra("loginScene"));
        assertEquals("param", extras.getStringExtra("parameter"));
        assertEquals(1, extras.getIntExtra("sex", 0));
        assertEquals(42, extras.getIntExtra("userId", 0));
        assertEquals(0.5f, extras.getFloatExtra("soundSwitch", 0), 0);

        // An error goes to the native game with its code and message and with the restart flag
        // false.
        game.onError(5, "boom");
        assertEquals("larryBirdCallBack 5 boom false", lastGameCall());
        game.removeGame();
        assertEquals("larryBirdCallBack 0 removeGame false", lastGameCall());

        File source = File.createTempFile("update", ".zip");
        Files.write(source.toPath(), "package".getBytes());
        File target = new File(source.getParent(), "updated.zip");
        // update copies the file at the source URI to the target path, and on success reports code
        // 0 with that path.
        game.update(source.toURI().toString(), target.getPath(), false);
        assertEquals("package", new String(Files.readAllBytes(target.toPath())));
        assertEquals("larryBirdCallBack 0 " + target.getPath() + " false", lastGameCall());
        game.update(new File(source.getParent(), "missing").toURI().toString(), target.getPath(), false);
        // A missing source reports code 1, with a message that names the missing file.
        assertTrue(lastGameCall().matches("larryBirdCallBack 1 .*missing.* false"));
    }

    @Test
    public void abnormalExitOfTheSubGameReachesTheNativeGame() {
        MainGameActivity game = game();
        Intent data = new Intent().putExtra("code", "1000").putExtra("ip", "127.0.0.1").putExtra("port", "8080")
                .putExtra("serverType", "2").putExtra("serverId", "9");
        // The extras arrive as strings and are reported as numbers, in this order: code, ip, port
        // and serverType, then a 1 that none of the extras carries, then serverId.
        game.onActivityResult(900, Activity.RESULT_OK, data);
        assertEquals("larryBirdAbnormalExitCallBack 1000 127.0.0.1 8080 2 1 9", lastGameCall());

        // A cancelled result with data makes no new call: the changed port 1 would otherwise
        // appear, yet the last call still has 8080.
        game.onActivityResult(900, Activity.RESULT_CANCELED, new Intent(data).putExtra("port", "1"));
        assertEquals("larryBirdAbnormalExitCallBack 1000 127.0.0.1 8080 2 1 9", lastGameCall());
        // Without data, the defaults go through: code 0, the text ip, and zeros.
        game.onActivityResult(900, Activity.RESULT_CANCELED, null);
        assertEquals("larryBirdAbnormalExitCallBack 0 ip 0 0 0 0", lastGameCall());
    }

    /** Records what the page's file chooser callback receives. */
    static class PageCallback implements ValueCallback<Uri[]> {
        /**
         * Keeps one entry per callback call, null included, so tests can check both the value and
         * that it came only once.
         */
        final List<Uri[]> received = new ArrayList<>();

        @Override
        public void onReceiveValue(Uri[] value) {
            received.add(value);
        }
    }

    static PageCallback showFileChooser(WebView web) {
        PageCallback page = new PageCallback();
        shadowOf(web).getWebChromeClient().onShowFileChooser(web, page, null);
        return page;
    }

    /** The camera intent inside the chooser that the activity started, checked as the camera sees it. */
    static Uri cameraOutput(IntentForResult started) {
        // The started intent is a chooser whose EXTRA_INTENT is the camera capture.
        Intent capture = started.intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The camera writes through a content URI from the app's file provider, named IMG_ plus
        // eight digits, an underscore, six digits and .jpg.
        assertEquals("content", output.getScheme());
        assertEquals("com.dashi.ddd.app.fileprovider", output.getAuthority());
        assertTrue(output.getLastPathSegment().matches("IMG_\\d{8}_\\d{6}\\.jpg"));
        return output;
    }

    @Test
    public void fileChooserAnswersThePageFromCameraOrAlbum() throws InterruptedException {
        MainGameActivity game = game();
        WebView web = game.getBackHandler();

        PageCallback page = showFileChooser(web);
        View picker = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertNotNull(find(picker, TextView.class, "拍照"));
        assertNotNull(find(picker, TextView.class, "从相册选择"));
        // Cancel answers the page once with null, which leaves the page free to open the chooser
        // again.
        tapInDialog("取消");
        assertEquals(1, page.received.size());
        assertNull(page.received.get(0));

        // A second tap within a second is ignored.
        page = showFileChooser(web);
        // This tap falls inside the debounce window of the cancel tap just before it, so no camera
        // starts.
        tapInDialog("拍照");
        assertNull(shadowOf(game).getNextStartedActivityForResult());

        // Without the permission, the page gets a dialog that leads to the app's Settings page.
        Thread.sleep(MainGameActivity.DEBOUNCE_MS + 1);
        page = showFileChooser(web);
        tapInDialog("拍照");
        // When permission is denied, the page is answered with null at once rather than left
        // waiting.
        assertNull(page.received.get(0));
        AlertDialog denied = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("提示", shadowOf(denied).getTitle().toString());
        assertEquals("无法开启相机，请前往设置开启相机权限", shadowOf(denied).getMessage().toString());
        denied.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        Intent settings = shadowOf(game).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        // The positive button opens this app's details page in the system Settings, named by a
        // package: URI.
        assertEquals("package:com.dashi.ddd", settings.getDataString());

        shadowOf(game.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Thread.sleep(MainGameActivity.DEBOUNCE_MS + 1);
        page = showFileChooser(web);
        tapInDialog("拍照");
        IntentForResult camera = shadowOf(game).getNextStartedActivityForResult();
        Uri photo = cameraOutput(camera);
        // The camera returns no data, and the page receives the output URI that was handed to the
        // camera.
        shadowOf(game).receiveResult(camera.intent, Activity.RESULT_OK, null);
        assertArrayEquals(new Uri[]{photo}, page.received.get(0));

        Thread.sleep(MainGameActivity.DEBOUNCE_MS + 1);
        page = showFileChooser(web);
        tapInDialog("从相册选择");
        IntentForResult album = shadowOf(game).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, ((Intent) album.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        Uri picked = Uri.parse("content://media/external/images/media/5");
        // The album returns the picked item's URI as the result data, and that URI is what the
        // page gets.
        shadowOf(game).receiveResult(album.intent, Activity.RESULT_OK, new Intent().setData(picked));
        assertArrayEquals(new Uri[]{picked}, page.received.get(0));
        // The answered callback is not called again by a later result.
        shadowOf(game).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        assertEquals(1, page.received.size());

        Thread.sleep(MainGameActivity.DEBOUNCE_MS + 1);
        page = showFileChooser(web);
        tapInDialog("从相册选择");
        album = shadowOf(game).getNextStartedActivityForResult();
        // A cancelled album pick answers the page with null.
        shadowOf(game).receiveResult(album.intent, Activity.RESULT_CANCELED, null);
        assertNull(page.received.get(0));

        // Back on the picker counts as its cancel entry.
        Thread.sleep(MainGameActivity.DEBOUNCE_MS + 1);
        page = showFileChooser(web);
        ShadowDialog.getLatestDialog().onBackPressed();
        // Back cancels the dialog, whose cancel listener reports the cancel item, so the page gets
        // null once.
        ShadowLooper.idleMainLooper();
        assertEquals(1, page.received.size());
        assertNull(page.received.get(0));
    }
}

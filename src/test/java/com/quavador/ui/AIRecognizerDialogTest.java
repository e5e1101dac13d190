/*
 * Drives the AIRecognizerDialog singleton as a game would: init with a listener and a key pair,
 * show, then advance the Robolectric main looper so the engine's session runs, checking both the
 * dialog's text and the listener's calls. The listener records each callback as a string in heard,
 * so a test can compare the exact order of init, result, error, cancel and dismiss calls. Tests
 * choose the recognised text through the AIConstant.STUB_RESULT_PROPERTY system property. After
 * each test, freeDialog clears that property and calls destory on the singleton.
 */
package com.quavador.ui;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.jaldanix.testsupport.SdkTestCase;
import com.quavador.AIError;
import com.quavador.AIResult;
import com.quavador.common.AIConstant;
import com.quavador.common.JSONResultParser;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The speech dialog as a game opens it, with the speech engine stand-in, which plays one short
 * session on the main looper.
 */
public class AIRecognizerDialogTest extends SdkTestCase {

    /** What the game's AIRecognizerListener heard, in order. */
    private final List<String> heard = new ArrayList<String>();
    /**
     * The activity the dialog opens on, built anew before each test.
     */
    private Activity game;

    private final AIRecognizerListener listener = new AIRecognizerListener() {
        @Override
        public void onCancel() {
            heard.add("cancel");
        }

        @Override
        public void onDismiss() {
            heard.add("dismiss");
        }

        @Override
        public void onError(AIError error) {
            // Records the AIError code, e.g. AIError.ERR_NOT_INIT when show runs after a failed
            // init.
            heard.add("error " + error.getErrId());
        }

        @Override
        public void onInit(int status) {
            // Status 0 is a good init; a failed init records AIError.ERR_INIT here, as the second
            // test expects.
            heard.add("init " + status);
        }

        @Override
        public void onResults(AIResult results) {
            // getRec gives an empty text when nothing was recognised, so that case is recorded as
            // "result " with a trailing space.
            heard.add("result " + new JSONResultParser((String) results.getResultObject()).getRec());
        }
    };

    @Before
    public void openGame() {
        // setup takes the activity through create, start and resume, so a dialog can be shown on
        // it.
        game = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void freeDialog() {
        // System properties last for the whole JVM, so a value set by one test would still be set
        // in the next.
        System.clearProperty(AIConstant.STUB_RESULT_PROPERTY);
        AIRecognizerDialog.getInstance().destory();
    }

    @Test
    public void gameGetsTheRecognisedTextAndCanCancelTheNextTry() {
        // The engine's session reports this text as recognised.
        System.setProperty(AIConstant.STUB_RESULT_PROPERTY, "打开背包");
        AIRecognizerDialog recognizer = AIRecognizerDialog.getInstance();
        recognizer.init(game, listener, "api-key", "secret-key");
        recognizer.setStyle(DialogView.STYLE_DARK);
        recognizer.show();
        // ShadowDialog keeps the latest dialog shown, which is the DialogView that show opened.
        DialogView dialog = (DialogView) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // idle runs the tasks already posted to the main looper, which takes the session to its
        // listening prompt.
        shadowOf(getMainLooper()).idle();
        assertShows(dialog, "请说话");
        // One more second of looper time lets the short session finish and deliver its result.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShows(dialog, "识别完成");
        assertEquals(Arrays.asList("init 0", "result 打开背包"), heard);

        // the player tries again and cancels while speaking: no result follows
        click(dialog, "再说一次");
        // 250 ms reaches the listening prompt but not the end of the session, so the cancel lands
        // while speaking.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(250));
        assertShows(dialog, "请说话");
        click(dialog, "取消");
        // A full second would be enough for a result, yet only cancel and dismiss are recorded.
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("init 0", "result 打开背包", "cancel", "dismiss"), heard);
    }

    @Test
    public void engineErrorsReachTheGameAndTheDialog() {
        // no secret key: the engine fails its init, and a start before a good init fails too
        AIRecognizerDialog recognizer = AIRecognizerDialog.getInstance();
        // An empty secret key makes init fail; the dialog already exists after init and shows the
        // failure text.
        recognizer.init(game, listener, "api-key", "");
        shadowOf(getMainLooper()).idle();
        DialogView dialog = (DialogView) ShadowDialog.getLatestDialog();
        assertShows(dialog, "初始化失败");
        // show after a failed init reports ERR_NOT_INIT to the listener.
        recognizer.show();
        shadowOf(getMainLooper()).idle();
        assertShows(dialog, "识别失败");
        // destory closes the dialog, which the listener hears as onDismiss.
        recognizer.destory();
        shadowOf(getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertEquals(Arrays.asList("init " + AIError.ERR_INIT, "error " + AIError.ERR_NOT_INIT, "dismiss"), heard);

        // nothing recognised: the game still gets the (empty) result, the dialog shows an error
        heard.clear();
        // An empty value makes the session recognise nothing.
        System.setProperty(AIConstant.STUB_RESULT_PROPERTY, "");
        // The singleton is fetched again after destory and initialised with a good key pair.
        recognizer = AIRecognizerDialog.getInstance();
        recognizer.init(game, listener, "api-key", "secret-key");
        recognizer.show();
        dialog = (DialogView) ShadowDialog.getLatestDialog();
        shadowOf(getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertShows(dialog, "识别失败");
        assertEquals(Arrays.asList("init 0", "result "), heard);
    }

    /**
     * Searches the dialog's whole view tree; a null from findText means no view shows this text.
     */
    private static void assertShows(DialogView dialog, String text) {
        assertTrue("dialog shows " + text, findText(dialog.getWindow().getDecorView(), text) != null);
    }

    /**
     * performClick runs the view's click listener directly, without any touch event.
     */
    private static void click(DialogView dialog, String text) {
        findText(dialog.getWindow().getDecorView(), text).performClick();
    }
}

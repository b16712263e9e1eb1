/*
 * Robolectric tests that drive KeyboardActivity only through the static methods Unity calls.
 * Outcomes are read from UnityPlayer.messages, which sent() drains, and from the focused editor.
 * KeyboardActivity keeps its settings in static fields, which outlive a test, so setUp resets
 * them, and tearDown closes without a message. Keyboard work is posted to the main looper, so
 * every helper that types, clicks or presses a key then calls idle() before the test asserts.
 */
package com.MineRio.softInput;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.res.Configuration;
import android.os.Looper;
import android.os.SystemClock;
import android.text.InputType;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;
import com.unity3d.player.UnityPlayer;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The keyboard's jobs through KeyboardActivity's static entry points, as Unity calls them. */
@RunWith(RobolectricTestRunner.class)
public class KeyboardActivityTest {
    /**
     * Input types passed to Open; only MULTI_LINE, together with a line limit above one, allows
     * more than one line.
     */
    static final int TEXT = InputType.TYPE_CLASS_TEXT;
    static final int MULTI_LINE = TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE;

    KeyboardActivity activity;

    @Before
    public void setUp() {
        // Resets the static flags so each test starts with the dialog keyboard, no keep-on
        // behaviour and no character limit.
        KeyboardActivity.hideInput = KeyboardActivity.adjustResize = KeyboardActivity.keepKeyboardOn = false;
        KeyboardActivity.maxCharacterNum = 0;
        activity = Robolectric.buildActivity(KeyboardActivity.class).setup().get();
        // Tests that need the hidden dialog of KeyboardHidden_4 call Init again with 4 as the last
        // argument.
        KeyboardActivity.Init(activity, 100, 0);
    }

    @After
    public void tearDown() {
        // CloseInCode sends no OnKeyboardClosed, so nothing is left over for the next test.
        KeyboardActivity.CloseInCode();
        idle();
    }

    static void idle() {
        // Runs main-looper tasks due within 100 ms of virtual time, where the keyboard posts its
        // UI work.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** What Unity got since the last call, without the receiver's name. */
    static List<String> sent() {
        List<String> sent = new ArrayList<>();
        for (String message : UnityPlayer.messages) {
            // Height updates are dropped because layout passes send them at times no test
            // controls; the receiver prefix is removed to shorten the expected strings.
            if (!message.contains("UpdateKeyboardHeight")) sent.add(message.replace("KeyboardMessageReceiver.", ""));
        }
        // Clearing the list means each call returns only what arrived since the previous call.
        UnityPlayer.messages.clear();
        return sent;
    }

    /** Opens as Unity does and returns the focused editor. */
    TextView open(String text, int type, int maxLineCount) {
        KeyboardActivity.Open(text, type, false, "", false, maxLineCount);
        idle();
        // Hidden and adjust-resize keyboards put their editor in the activity window; the default
        // keyboard uses a dialog.
        View root = KeyboardActivity.hideInput || KeyboardActivity.adjustResize
                ? activity.getWindow().getDecorView() : ShadowDialog.getLatestDialog().getWindow().getDecorView();
        // Discards the messages from opening, so later sent() calls show only the test's own
        // actions.
        sent();
        return (TextView) root.findFocus();
    }

    static void type(TextView editor, String text) {
        // Commits text through the editor's InputConnection as an input method would, so the text
        // watchers and limits run.
        editor.onCreateInputConnection(new EditorInfo()).commitText(text, 1);
        idle();
    }

    static void clickOk(TextView editor) {
        ((ViewGroup) editor.getParent()).getChildAt(1).performClick();
        idle();
    }

    static void key(TextView editor, int code) {
        editor.dispatchKeyEventPreIme(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        // The key goes through pre-IME dispatch first and then normal dispatch, as on a device.
        editor.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
        idle();
    }

    @Test
    public void fullPanDialogSendsItsTextOnOkAndCancelsOnBack() {
        TextView editor = open("Hello", TEXT, 1);
        assertTrue(ShadowDialog.getLatestDialog() instanceof Dialog_FullPan);
        type(editor, " world");
        clickOk(editor);
        // OK sends OnKeyboardClosed before the completed text and dismisses the dialog.
        assertEquals(Arrays.asList("OnKeyboardClosed()", "onFullTextComplete(Hello world)"), sent());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        editor = open("", TEXT, 1);
        key(editor, KeyEvent.KEYCODE_BACK);
        // Back on the dialog keyboard sends OnKeyboardClosed and then onTextCompleted(true), and
        // leaves the keyboard closed.
        assertEquals(Arrays.asList("OnKeyboardClosed()", "onTextCompleted(true)"), sent());
        assertFalse(KeyboardActivity.IsOpen());
    }

    @Test
    public void fullResizeEditorLiesOnTheContentViewAndFollowsRotation() {
        // Turns on adjust-resize, so the editor lies on the activity window instead of in a
        // dialog.
        KeyboardActivity.SetSoftInputMode(true);
        TextView editor = open("Hi", TEXT, 1);
        assertTrue(editor instanceof EditText_FullResize);
        assertEquals(256, editor.getMinWidth());
        RuntimeEnvironment.setQualifiers("+land");
        // After the landscape configuration change, the editor's minimum width is computed again.
        activity.onConfigurationChanged(activity.getResources().getConfiguration());
        assertEquals(376, editor.getMinWidth());
        clickOk(editor);
        assertEquals(Arrays.asList("OnKeyboardClosed()", "onFullTextComplete(Hi)"), sent());
        assertFalse(KeyboardActivity.IsOpen());
    }

    @Test
    public void hiddenKeyboardReportsEachChangeAndCompletesOnDone() {
        KeyboardActivity.SetHideInput(true);
        TextView editor = open("", MULTI_LINE, 1);
        type(editor, "ab");
        // The hidden keyboard reports the full text and the selection after each change.
        assertEquals(Arrays.asList("OnTextChanged(ab)", "OnCursorChanged(2,2)"), sent());
        KeyboardActivity.SetCursorPosition(1, 1);
        idle();
        // With the cursor at 1, Enter inserts a newline between a and b and leaves the cursor at
        // 2.
        key(editor, KeyEvent.KEYCODE_ENTER);
        assertEquals("a\nb", editor.getText().toString());
        List<String> sent = sent();
        assertEquals("OnCursorChanged(2,2)", sent.get(sent.size() - 1));
        assertEquals(2, editor.getSelectionStart());
        // The Done editor action completes the input just as OK does.
        editor.onCreateInputConnection(new EditorInfo()).performEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(Arrays.asList("OnKeyboardClosed()", "onFullTextComplete(a\nb)"), sent());
    }

    @Test
    public void unity4HiddenDialogSendsTouches() {
        KeyboardActivity.Init(activity, 100, 4);
        KeyboardActivity.SetHideInput(true);
        open("", TEXT, 1);
        DialogHidden dialog = (DialogHidden) ShadowDialog.getLatestDialog();
        long now = SystemClock.uptimeMillis();
        // Each touch on the hidden dialog's layout is sent to Unity as one onTouch message
        // carrying its coordinates.
        dialog.localRelativeLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 20, 0));
        dialog.localRelativeLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 10, 20, 0));
        dialog.localRelativeLayout.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_MOVE, 15, 20, 0));
        assertEquals(Arrays.asList("onTouch(0,0,1,0,10.0,20.0|)", "onTouch(0,0,1,2,10.0,20.0|)",
                "onTouch(0,0,1,1,15.0,20.0|)"), sent());
    }

    /** Opens from another thread, as Unity's does: the dialog shows once the UI thread runs. */
    static void openFromUnitysThread() throws InterruptedException {
        Thread unity = new Thread(() -> KeyboardActivity.Open("", TEXT, false, "", false, 1));
        // join makes sure Open has returned before the test asserts, while the dialog it posted is
        // still waiting for the UI thread.
        unity.start();
        unity.join();
    }

    @Test
    public void keyboardsAreNotDoneWhileTheirDialogWaitsToShow() throws InterruptedException {
        openFromUnitysThread();
        // Neither done nor canceled is reported before the dialog has shown, for both the full-pan
        // and the hidden keyboards.
        assertFalse(KeyboardFullPan.isDone());
        assertFalse(KeyboardFullPan.isCanceled());
        idle();
        assertTrue(KeyboardFullPan.isVisible());
        KeyboardActivity.Close();
        idle();
        KeyboardActivity.Init(activity, 100, 4);
        KeyboardActivity.SetHideInput(true);
        openFromUnitysThread();
        assertFalse(KeyboardHidden_4.isDone());
        assertFalse(KeyboardHidden_4.isCanceled());
        idle();
        assertTrue(KeyboardHidden_4.isVisible());
    }

    @Test
    public void unityDrivesTheHiddenKeyboard() {
        KeyboardActivity.SetHideInput(true);
        TextView editor = open("", TEXT, 1);
        assertTrue(KeyboardActivity.IsOpen());
        assertEquals(Configuration.ORIENTATION_PORTRAIT, KeyboardActivity.GetOrientation());
        activity.getWindow().getDecorView().requestLayout();
        idle();
        // A layout pass sends a height update, 0 here because the hidden editor takes no keyboard
        // height.
        assertTrue(UnityPlayer.messages.contains("KeyboardMessageReceiver.UpdateKeyboardHeight(0)"));
        KeyboardActivity.SetText("abcdef");
        KeyboardActivity.SetCursorPosition(1, 3);
        idle();
        assertEquals("OnTextChanged(abcdef)", sent().get(0));
        assertEquals(1, editor.getSelectionStart());
        assertEquals(3, editor.getSelectionEnd());
        KeyboardActivity.ClearText();
        idle();
        assertEquals("OnTextChanged()", sent().get(0));
        // With the limit at 3, typing six characters leaves "abc".
        KeyboardActivity.SetCharacterLimit(3);
        type(editor, "abcdef");
        assertEquals("abc", editor.getText().toString());
        sent();
        KeyboardActivity.Done();
        idle();
        assertEquals(Arrays.asList("OnKeyboardClosed()", "onFullTextComplete(abc)"), sent());
        assertFalse(KeyboardActivity.IsOpen());
        open("x", TEXT, 1);
        // CloseInCode closes silently, while Close sends OnKeyboardClosed.
        KeyboardActivity.CloseInCode();
        idle();
        assertEquals(Arrays.asList(), sent());
        open("x", TEXT, 1);
        KeyboardActivity.Close();
        idle();
        assertEquals(Arrays.asList("OnKeyboardClosed()"), sent());
    }

    @Test
    public void fullPanKeepsItsCharacterAndLineLimits() {
        KeyboardActivity.SetCharacterLimit(5);
        TextView editor = open("", TEXT, 1);
        type(editor, "Hello world");
        // The character limit also holds on the full-pan dialog: the committed text is cut to its
        // first five characters.
        assertEquals("Hello", editor.getText().toString());
        KeyboardActivity.Close();
        KeyboardActivity.SetCharacterLimit(0);
        editor = open("", MULTI_LINE, 2);
        type(editor, "a\nb");
        // With two lines allowed, an edit that adds a third line is rejected and the earlier text
        // stays.
        type(editor, "\nc");
        assertEquals("a\nb", editor.getText().toString());
    }

    @Test
    public void keepKeyboardOnEmptiesTheFieldAndStays() {
        KeyboardActivity.KeepKeyboardOn(true);
        TextView editor = open("one", TEXT, 1);
        clickOk(editor);
        // With keep-on set, OK sends only the completed text, clears the field and leaves the
        // dialog showing.
        assertEquals(Arrays.asList("onFullTextComplete(one)"), sent());
        assertEquals("", editor.getText().toString());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void cursorIsClampedIntoTheText() {
        KeyboardActivity.SetHideInput(true);
        TextView editor = open("abcde", TEXT, 1);
        // A cursor outside the text is clamped to the range 0 to the text length, here 0 and 5.
        KeyboardActivity.SetCursorPosition(-2, 9);
        idle();
        assertEquals(0, editor.getSelectionStart());
        assertEquals(5, editor.getSelectionEnd());
    }

    @Test
    public void fullPanIsDoneWhenClosedAndCanceledWithoutOk() {
        TextView editor = open("", TEXT, 1);
        assertFalse(KeyboardFullPan.isDone());
        clickOk(editor);
        assertTrue(KeyboardFullPan.isDone());
        assertFalse(KeyboardFullPan.isCanceled());
        // Back on a new keyboard reports done and canceled, while OK had reported done but not
        // canceled.
        key(open("", TEXT, 1), KeyEvent.KEYCODE_BACK);
        assertTrue(KeyboardFullPan.isDone());
        assertTrue(KeyboardFullPan.isCanceled());
    }
}

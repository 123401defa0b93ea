/*
 * Sets up the shared statics and a FrameLayout that holds the CCanvas. It overlays a native
 * myEditText when the game asks for text input. Text typed into the overlay is copied into the
 * TextField with the matching id on every change and again on hiding. The box closes when the game
 * clears myEditText.visible, which a handler polls every 100 ms. All view work is passed to the UI
 * thread. SMS sending and vibration are static helpers for the rest of the game.
 */
package Leo.MA2.V9HPCU;

import Leo.ICommand;
import Leo.TextField;
import Leo.User;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.media.AudioManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.telephony.SmsManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.FrameLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/** The game's Activity: holds the shared statics, shows CCanvas and the native text box. */
public class TerrainMidlet extends Activity {

    public static TerrainMidlet instance;
    public static User myUser;
    /** Set by ServerDisplay from the chosen server. */
    public static String host;
    public static int port;
    public static byte provider;
    public static String agent;
    public static AssetManager assetMNG;
    /** Per character: whether its saved equipment set is worn. Filled from the server. */
    public static boolean[] isUseSet = new boolean[10];
    public static List<TextField> textFields = new ArrayList<TextField>();

    private static int nextTextFieldId;

    public AudioManager audioMNG;

    private CCanvas canvas;
    private FrameLayout layout;
    private Handler handler;
    private myEditText editText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // instance is set first, so the static helpers can reach this activity as soon as it
        // exists.
        instance = this;
        assetMNG = getAssets();
        audioMNG = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        myUser = new User();
        provider = 0;
        getAgent();
        handler = new Handler();

        // Android requires requestWindowFeature before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        canvas = new CCanvas(this);
        // The canvas sits inside a FrameLayout so that showEditText can add the native text box on
        // top of it.
        layout = new FrameLayout(this);
        layout.addView(canvas);
        setContentView(layout);
        canvas.requestFocus();
    }

    @Override
    protected void onDestroy() {
        SoundPlayer.stop();
        super.onDestroy();
    }

    public static int getTextFieldId() {
        // Ids rise from 0 and never repeat while the process runs; setFieldText uses them to match
        // a myEditText to its TextField.
        return nextTextFieldId++;
    }

    /** Works out the client's agent string and keeps it in the static agent. */
    public String getAgent() {
        String a = System.getProperty("http.agent");
        // The system http.agent property is preferred; when it is absent, the agent string is
        // built from the OS release and the device model.
        agent = a != null ? a : "Android " + Build.VERSION.RELEASE + "; " + Build.MODEL;
        return agent;
    }

    /** Sends an SMS to the number in uri ("sms://number"); runs onOk when sent, onFail if not. */
    public static void sendTextMessage(String body, String uri, ICommand onOk, ICommand onFail) {
        String number = uri.startsWith("sms://") ? uri.substring(6) : uri;
        try {
            SmsManager.getDefault().sendTextMessage(number, null, body, null, null);
        } catch (Exception e) {
            Leo.Until.log("sendTextMessage failed: " + e);
            if (onFail != null) {
                onFail.action();
            }
            return;
        }
        // onOk runs once sendTextMessage returns without throwing; delivery is not awaited, since
        // no sent or delivery intents are passed.
        if (onOk != null) {
            onOk.action();
        }
    }

    public static void setVibrate() {
        if (CCanvas.vibrator != null) {
            CCanvas.vibrator.vibrate(100);
        }
    }

    /** mode 1 shows et over the game screen; any other mode hides the open text box. */
    public void updateEditText(final int mode, final myEditText et) {
        runOnUiThread(new Runnable() {
            public void run() {
                // Any open box is hidden first, so at most one text box is ever on screen.
                hideEditText();
                if (mode == 1 && et != null) {
                    showEditText(et);
                }
            }
        });
    }

    /** Copies the text of the open text box into its TextField. */
    public static void syncEditText() {
        if (instance == null) {
            return;
        }
        // The copy happens later on the UI thread, so the TextField is not yet updated when this
        // method returns.
        instance.runOnUiThread(new Runnable() {
            public void run() {
                myEditText et = instance.editText;
                if (et != null) {
                    setFieldText(et.id, et.getText().toString());
                }
            }
        });
    }

    private static void setFieldText(int id, String text) {
        // The first TextField with the id gets the text; an id with no field is ignored.
        for (int i = 0; i < textFields.size(); i++) {
            TextField tf = textFields.get(i);
            if (tf.fieldId == id) {
                tf.setText(text);
                return;
            }
        }
    }

    private void showEditText(final myEditText et) {
        editText = et;
        // The TextField is updated on every edit, so the game reads current text without waiting
        // for the box to close.
        et.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                setFieldText(et.id, s.toString());
            }
        });
        et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Done, Next and a plain Enter key all close the box by clearing the visible flag,
                // which the polling below then acts on.
                if (actionId == EditorInfo.IME_ACTION_DONE || actionId == EditorInfo.IME_ACTION_NEXT
                        || actionId == EditorInfo.IME_NULL) {
                    // Only the waiting room's chat field triggers a send, and chatAction goes to
                    // whichever of the two screens is showing when the thread runs.
                    if (CCanvas.fightWaitDisplay != null && et.id == CCanvas.fightWaitDisplay.chatTxtField.fieldId) {
                        // the typed chat line goes to the screen showing it, off the UI thread (it is sent)
                        new Thread(new Runnable() {
                            public void run() {
                                if (CCanvas.display == CCanvas.fightWaitDisplay) {
                                    CCanvas.fightWaitDisplay.chatAction();
                                } else if (CCanvas.fightDisplay != null && CCanvas.display == CCanvas.fightDisplay) {
                                    CCanvas.fightDisplay.chatAction();
                                }
                            }
                        }).start();
                    }
                    myEditText.visible = false;
                    return true;
                }
                return false;
            }
        });
        layout.addView(et, et.getLayoutParams());
        // The cursor is put at the end of the existing text before the keyboard is requested.
        et.setSelection(et.getText().length());
        et.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(et, InputMethodManager.SHOW_IMPLICIT);
        }
        // This starts the 100 ms poll that hides the box once myEditText.visible turns false.
        handler.postDelayed(watchVisible, 100);
    }

    /** Hides the text box once the game clears myEditText.visible. */
    private final Runnable watchVisible = new Runnable() {
        public void run() {
            // The poll stops by itself when no box is open; hideEditText also removes any pending
            // run.
            if (editText == null) {
                return;
            }
            if (!myEditText.visible) {
                hideEditText();
            } else {
                handler.postDelayed(this, 100);
            }
        }
    };

    private void hideEditText() {
        if (editText == null) {
            return;
        }
        // The final text is copied into the TextField before the view is removed.
        setFieldText(editText.id, editText.getText().toString());
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
        }
        layout.removeView(editText);
        editText = null;
        handler.removeCallbacks(watchVisible);
        // Focus goes back to the canvas so that key events reach the game again.
        canvas.requestFocus();
    }
}

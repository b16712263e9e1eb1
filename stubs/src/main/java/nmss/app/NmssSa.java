/*
 * Stand-in for NMSS's NmssSa, an app-protection library (not served by any registry). It signs
 * tokens for the player it guards (getCertValue) and checks that the APK keeps the digest it had at
 * init (detectApkIntgError), telling the report file set by setCrPath and the user.
 */
package nmss.app;

import android.app.Activity;
import android.app.AlertDialog;

import java.io.FileInputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Base64;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class NmssSa {
    public interface DetectCallBack {
        void onDetect(String message);
    }

    private static final NmssSa instance = new NmssSa();

    private Activity activity;
    private String apkDigest = "";
    private String crPath;
    private String playerId = "";
    private boolean foreground;

    public static NmssSa getInstObj() {
        return instance;
    }

    /** The game passes no callback (null); a change is told through the report file and the user. */
    public void init(Activity activity, DetectCallBack callback) {
        this.activity = activity;
        apkDigest = digestApk();
        foreground = true;
    }

    public void onPause() {
        foreground = false;
    }

    public void onResume() {
        foreground = true;
    }

    public void setCrPath(String crPath) {
        this.crPath = crPath;
    }

    /** Starts guarding the given player. */
    public void run(String pid) {
        playerId = String.valueOf(pid);
    }

    /** The token's HMAC-SHA256 under the app's package and the guarded player, in Base64. */
    public String getCertValue(String token) {
        try {
            String key = (activity == null ? "" : activity.getPackageName()) + ":" + playerId;
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            return Base64.getEncoder().encodeToString(mac.doFinal(String.valueOf(token).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            return "";
        }
    }

    public void detectApkIntgError(boolean bShowMsgbox, final boolean bExit) {
        if (activity == null || apkDigest.equals(digestApk())) {
            return;
        }
        String message = "The app's package has been modified.";
        if (crPath != null) {
            try (FileWriter w = new FileWriter(crPath, true)) {
                w.write(System.currentTimeMillis() + " " + playerId + " " + message + "\n");
            } catch (Exception e) {
                // the report is best effort
            }
        }
        // A message box needs the app in front; in the background only the exit remains.
        if (bShowMsgbox && foreground) {
            new AlertDialog.Builder(activity).setMessage(message).setPositiveButton(android.R.string.ok, (d, w) -> {
                if (bExit) {
                    activity.finish();
                }
            }).show();
        } else if (bExit) {
            activity.finish();
        }
    }

    /** SHA-256 of the installed APK, or "" when it cannot be read. */
    private String digestApk() {
        try (InputStream in = new FileInputStream(activity.getApplicationInfo().sourceDir)) {
            MessageDigest md = MessageDigest.getInstance("SHA-256");
            byte[] buf = new byte[8192];
            for (int n; (n = in.read(buf)) > 0; ) {
                md.update(buf, 0, n);
            }
            return Base64.getEncoder().encodeToString(md.digest());
        } catch (Exception e) {
            return "";
        }
    }
}

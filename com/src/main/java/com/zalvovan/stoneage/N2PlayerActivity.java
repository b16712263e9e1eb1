/*
 * Hosts the Unity player as the game's main activity, forwarding pause and resume to the NmssSa
 * singleton and low-memory and activity results to MyPlatform. In onCreate it initializes NmssSa
 * before the base class starts, then picks localized storage-permission messages by device
 * country, asks for READ_EXTERNAL_STORAGE, and checks Google Play services. If the permission is
 * refused, the process is ended three seconds later. The public bridge methods pass calls on to
 * NmssSa only when its instance exists. The video overlay opens only on Lollipop or newer with a
 * connected GooglePlus client.
 */
package com.zalvovan.stoneage;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;

import java.util.Locale;

import kr.co.seltetro.sa.MyPlatform;

import net.zalvovan.GooglePlus;
import net.zalvovan.NMUnityPlayerActivity;

import nmss.app.NmssSa;

/**
 * Extends NMUnityPlayerActivity, so every overridden lifecycle method calls super to keep the
 * Unity player's own handling intact.
 */
public class N2PlayerActivity extends NMUnityPlayerActivity {
    /**
     * Handed to getErrorDialog, so the result of a Play services fix comes back to
     * onActivityResult under this code.
     */
    private static final int PLAY_SERVICES_RESOLUTION_REQUEST = 9000;
    /**
     * The only code onRequestPermissionsResult acts on; results for any other request code are
     * ignored there.
     */
    private static final int REQUEST_CODE_READ_EXTERNAL_STORAGE = 2;
    /**
     * Result of the recording overlay also arrives in onActivityResult and is forwarded to
     * MyPlatform like any other code.
     */
    private static final int REQUEST_CODE_SHOW_VIDEO_OVERLAY = 777;
    public static final String TAG = "N2PlayerActivity";
    /**
     * Written only by setMessageString; initPermission calls that first, so checkPermission and
     * the denial handler read the localized text.
     */
    private String strExternalStorage = "";
    private String strDenied = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // NmssSa is set up before super.onCreate so it is ready before the Unity player starts; a
        // null instance skips every NmssSa call in this class.
        if (NmssSa.getInstObj() != null) {
            NmssSa.getInstObj().init(this, null);
        }
        super.onCreate(savedInstanceState);
        // Runs on every onCreate, so a recreated activity asks again while the permission is still
        // missing.
        initPermission();
        // The boolean result is not used here; the method itself either shows a resolution dialog
        // or finishes the activity.
        checkGooglePlayServicesAvailable();
    }

    @Override
    protected void onPause() {
        // NmssSa is notified before the base class pauses, and in onResume likewise before the
        // base class resumes.
        if (NmssSa.getInstObj() != null) {
            NmssSa.getInstObj().onPause();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        if (NmssSa.getInstObj() != null) {
            NmssSa.getInstObj().onResume();
        }
        super.onResume();
    }

    @Override
    public void onLowMemory() {
        // Unity is told about low memory before the base activity's own handling runs.
        MyPlatform.SendMessageToUnity_LowMemory();
        super.onLowMemory();
    }

    public void setCrPath(String strCrPath) {
        if (NmssSa.getInstObj() != null) {
            NmssSa.getInstObj().setCrPath(strCrPath);
        }
    }

    public void StartNmssRun(String pid) {
        if (NmssSa.getInstObj() != null) {
            NmssSa.getInstObj().run(pid);
        }
    }

    /**
     * Returns an empty string rather than null when NmssSa has no instance, so callers can use the
     * result without a null check.
     */
    public String getCertValue(String strToken) {
        if (NmssSa.getInstObj() != null) {
            return NmssSa.getInstObj().getCertValue(strToken);
        }
        return "";
    }

    public void detectApkIntgError(boolean bShowMsgbox, boolean bExit) {
        if (NmssSa.getInstObj() != null) {
            NmssSa.getInstObj().detectApkIntgError(bShowMsgbox, bExit);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request and result codes reach MyPlatform; the Intent data goes only to the
        // base class.
        MyPlatform.onActivityResult(requestCode, resultCode);
        super.onActivityResult(requestCode, resultCode, data);
    }

    // Picks the storage permission messages by the device's country code.
    private void setMessageString() {
        // Any country code not matched below gets the English default; for example a zh_TW locale
        // yields TW, which skips the CN/HK branch and matches the TW case.
        String country = Locale.getDefault().getCountry();
        // CN and HK share the final outer else branch; every other country goes through this chain
        // in order, and the first match wins.
        if (!"CN".equals(country) && !"HK".equals(country)) {
            if ("TW".equals(country)) {
                this.strExternalStorage = "\u8acb\u8a2d\u5b9a\u904a\u6232\u61c9\u7528\u7684\u5b58\u53d6\u6b0a\u9650\uff0c\u4fdd\u969c\u60a8\u904a\u6232\u8cc7\u6599\u7684\u5b89\u5168\u3002";
                this.strDenied = "\u70ba\u53d6\u5f97\u904a\u6232\u61c9\u7528\u6b0a\u9650\uff0c\u8acb\u7531 '\u8a2d\u5b9a>\u61c9\u7528\u7a0b\u5f0f>\u904a\u6232\u540d\u7a31>\u6b0a\u9650' \u958b\u555f\u5b58\u53d6\u6b0a\u9650";
            } else if ("TH".equals(country)) {
                this.strExternalStorage = "\u0e2b\u0e32\u0e01\u0e2d\u0e19\u0e38\u0e0d\u0e32\u0e15\u0e2a\u0e34\u0e17\u0e18\u0e34\u0e4c\u0e43\u0e19\u0e01\u0e32\u0e23\u0e08\u0e31\u0e14\u0e40\u0e01\u0e47\u0e1a \u0e08\u0e30\u0e17\u0e33\u0e43\u0e2b\u0e49\u0e40\u0e25\u0e48\u0e19\u0e40\u0e01\u0e21\u0e44\u0e14\u0e49\u0e2d\u0e22\u0e48\u0e32\u0e07\u0e1b\u0e25\u0e2d\u0e14\u0e20\u0e31\u0e22\u0e21\u0e32\u0e01\u0e02\u0e36\u0e49\u0e19";
                this.strDenied = "\u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e2d\u0e19\u0e38\u0e0d\u0e32\u0e15\u0e01\u0e32\u0e23\u0e40\u0e02\u0e49\u0e32\u0e16\u0e36\u0e07\u0e2a\u0e34\u0e17\u0e18\u0e34 \u0e01\u0e23\u0e38\u0e13\u0e32\u0e44\u0e1b\u0e17\u0e35\u0e48 \u0e15\u0e31\u0e49\u0e07\u0e04\u0e48\u0e32 > \u0e41\u0e2d\u0e1f\u0e1e\u0e25\u0e34\u0e40\u0e04\u0e0a\u0e31\u0e48\u0e19 > \u0e2a\u0e34\u0e17\u0e18\u0e34 \u0e40\u0e1e\u0e37\u0e48\u0e2d\u0e40\u0e1b\u0e34\u0e14 ON \u0e2a\u0e34\u0e17\u0e18\u0e34\u0e4c\u0e43\u0e19\u0e01\u0e32\u0e23\u0e08\u0e31\u0e14\u0e40\u0e01\u0e47\u0e1a";
            } else if ("ID".equals(country)) {
                this.strExternalStorage = "Menyetujui izin untuk menggunakan memori penyimpanan akan membuat gameplay kamu lebih aman.";
                this.strDenied = "Unuk mengizinkan akses, silakan kunjungi Setting > App > Permission, dan atur Storage option menjadi ON.";
            } else if ("TR".equals(country)) {
                this.strExternalStorage = "Bellek i\u00e7eri\u011fini de\u011fi\u015ftirme iznini vermek, daha g\u00fcvenli bir oyun deneyimi sa\u011flar.";
                this.strDenied = "\u0130zin i\u00e7in, l\u00fctfen Ayarlar>\u0130zinler'e gidin ve Depolama se\u00e7ene\u011fini A\u00c7IK konumuna getirin.";
            } else if ("AR".equals(country)) {
                this.strExternalStorage = "\u0645\u0646\u062d \u0627\u0644\u0625\u0630\u0646 \u0627\u0644\u0644\u0627\u0632\u0645 \u0644\u0627\u0633\u062a\u062e\u062f\u0627\u0645 \u0627\u0644\u0648\u062d\u062f\u0629 \u0627\u0644\u062a\u062e\u0632\u064a\u0646\u064a\u0629 \u0639\u0644\u0649 \u0627\u0644\u062c\u0647\u0627\u0632\u060c \u0633\u064a\u0636\u0645\u0646 \u062a\u062c\u0631\u0628\u0629 \u0644\u0639\u0628 \u0623\u0643\u062b\u0631 \u0623\u0645\u0627\u0646\u0627\u064b.";
                this.strDenied = "\u0644\u0645\u0646\u062d \u0625\u0630\u0646 \u0627\u0644\u062f\u062e\u0648\u0644\u060c \u0631\u062c\u0627\u0621\u064b \u0627\u0630\u0647\u0628 \u0625\u0644\u0649 \u0636\u0628\u0637 >  \u062a\u0637\u0628\u064a\u0642\u0627\u062a >  \u0627\u0644\u062a\u0631\u062e\u064a\u0635\u060c \u0648 \u0627\u062c\u0639\u0644 \u062e\u064a\u0627\u0631 (\u0627\u0644\u062a\u062e\u0632\u064a\u0646) \u0641\u064a \u0648\u0636\u0639\u064a\u0629 (\u064a\u0639\u0645\u0644).";
            } else if ("FR".equals(country)) {
                this.strExternalStorage = "Autoriser d'\u00e9crire sur le stockage permettra un jeu plus s\u00e9curis\u00e9.";
                this.strDenied = "Pour autoriser l'acc\u00e8s, va dans Param\u00e8tres > Applications > Autorisations, et active l'option de stockage.";
            } else if ("KR".equals(country)) {
                this.strExternalStorage = "\uc800\uc7a5 \uad8c\ud55c\uc744 \ud65c\uc131\ud654 \ud558\uc2dc\uba74 \uc548\uc804\ud55c \uac8c\uc784 \uc9c4\ud589\uc744 \ud558\uc2e4 \uc218 \uc788\uc2b5\ub2c8\ub2e4.";
                this.strDenied = "\uc571 \uad8c\ud55c \ud5c8\uc6a9\uc744 \uc704\ud574\uc11c\ub294 '\uc124\uc815>\uc560\ud50c\ub9ac\ucf00\uc774\uc158>\uad8c\ud55c'\uc5d0 \uac00\uc11c  \uc800\uc7a5 \uad8c\ud55c\uc744 ON \uc2dc\ucf1c\uc8fc\uc138\uc694.";
            } else if ("JP".equals(country)) {
                this.strExternalStorage = "\u4fdd\u5b58\u306e\u6a29\u9650\u3092ON\u306b\u3059\u308b\u3068\u30c7\u30fc\u30bf\u3092\u5b89\u5168\u306b\u4fdd\u5b58\u3067\u304d\u307e\u3059\u3002";
                this.strDenied = "\u6a29\u9650\u3092ON\u306b\u3059\u308b\u306b\u306f\u3001\u8a2d\u5b9a\uff1e\u30a2\u30d7\u30ea\u30b1\u30fc\u30b7\u30e7\u30f3\uff1e\u6a29\u9650\u3067\u8a2d\u5b9a\u3092ON\u306b\u5909\u66f4\u3057\u3066\u304f\u3060\u3055\u3044\u3002";
            } else if ("KR".equals(country)) {
                this.strExternalStorage = "\uc800\uc7a5 \uad8c\ud55c\uc744 \ud65c\uc131\ud654 \ud558\uc2dc\uba74 \uc548\uc804\ud55c \uac8c\uc784 \uc9c4\ud589\uc744 \ud558\uc2e4 \uc218 \uc788\uc2b5\ub2c8\ub2e4.";
                this.strDenied = "\uc571 \uad8c\ud55c \ud5c8\uc6a9\uc744 \uc704\ud574\uc11c\ub294 '\uc124\uc815>\uc560\ud50c\ub9ac\ucf00\uc774\uc158>\uad8c\ud55c'\uc5d0 \uac00\uc11c  \uc800\uc7a5 \uad8c\ud55c\uc744 ON \uc2dc\ucf1c\uc8fc\uc138\uc694.";
            } else if ("IT".equals(country)) {
                this.strExternalStorage = "L'autorizzazione al salvataggio dei dati consente una maggiore sicurezza di gioco.";
                this.strDenied = "Per autorizzare l'accesso, vai su Impostazioni > App > Permessi e imposta le Opzioni di Salvataggio su ON.";
            } else if ("DE".equals(country)) {
                this.strExternalStorage = "Die Autorisierung des Speicherzugriffs erm\u00f6glicht ein sichereres Spielen.";
                this.strDenied = "Um den Zugriff zu autorisieren, stelle bitte die Option f\u00fcr den Speicherzugriff unter Einstellungen > Apps > Berechtigungen auf EIN.";
            } else if ("ES".equals(country)) {
                this.strExternalStorage = "Conceder permisos para escribir en el almacenamiento favorecer\u00e1 que el juego sea m\u00e1s seguro.";
                this.strDenied = "Para autorizar el acceso, ve a Ajustes > Apps > Permisos, y activa la opci\u00f3n Almacenamiento.";
            } else if ("BR".equals(country)) {
                this.strExternalStorage = "A permiss\u00e3o que autoriza grava\u00e7\u00f5es no armazenamento permite uma jogabilidade mais segura.";
                this.strDenied = "Para autorizar, acesse Configura\u00e7\u00f5es > Aplicativos > Permiss\u00f5es e ajuste a op\u00e7\u00e3o Armazenamento como ATIVADO.";
            } else if ("RU".equals(country)) {
                this.strExternalStorage = "\u0420\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u0435 \u0437\u0430\u043f\u0438\u0441\u0438 \u0432 \u043e\u0431\u043b\u0430\u0441\u0442\u044c \u0445\u0440\u0430\u043d\u0435\u043d\u0438\u044f \u043f\u043e\u0437\u0432\u043e\u043b\u0438\u0442 \u0441\u0434\u0435\u043b\u0430\u0442\u044c \u0438\u0433\u0440\u0443 \u0431\u043e\u043b\u0435\u0435 \u0431\u0435\u0437\u043e\u043f\u0430\u0441\u043d\u043e\u0439.";
                this.strDenied = "\u0427\u0442\u043e\u0431\u044b \u043f\u0440\u0435\u0434\u043e\u0441\u0442\u0430\u0432\u0438\u0442\u044c \u0434\u043e\u0441\u0442\u0443\u043f, \u0432\u044b\u0431\u0435\u0440\u0438\u0442\u0435 \u041d\u0430\u0441\u0442\u0440\u043e\u0439\u043a\u0438 > \u041f\u0440\u0438\u043b\u043e\u0436\u0435\u043d\u0438\u044f > \u0420\u0430\u0437\u0440\u0435\u0448\u0435\u043d\u0438\u044f \u0438 \u0443\u0441\u0442\u0430\u043d\u043e\u0432\u0438\u0442\u0435 \u0434\u043b\u044f \u043e\u043f\u0446\u0438\u0438 \u00ab\u0425\u0440\u0430\u043d\u0435\u043d\u0438\u0435\u00bb \u043f\u0430\u0440\u0430\u043c\u0435\u0442\u0440 \u00ab\u0412\u041a\u041b\u00bb.";
            } else {
                // Fallback for all countries not listed above, for example US or GB.
                this.strExternalStorage = "Authorizing permission to write in storage will allow for more secure gameplay.";
                this.strDenied = "To authorize access, please go to Settings > Apps > Permissions, and set the Storage option to ON.";
            }
        } else {
            // Simplified Chinese strings used for both CN and HK.
            this.strExternalStorage = "\u6fc0\u6d3b\u5b58\u50a8\u6743\u9650\u540e\u60a8\u53ef\u4ee5\u987a\u7545\u5730\u8fd0\u884c\u6e38\u620f\u4e86\u3002";
            this.strDenied = "\u6309\u7167\u201c\u8bbe\u7f6e>\u5e94\u7528\u7a0b\u5e8f>\u6743\u9650\u201d\u8fd9\u4e2a\u8def\u5f84\u627e\u5230\u201c\u5b58\u50a8\u6743\u9650\u201d\uff0c\u9009\u62e9\u201cON\u201d\u4e4b\u540e\uff0c\u5373\u53ef\u6fc0\u6d3b\u5e94\u7528\u6743\u9650\u3002";
        }
    }

    public void initPermission() {
        // Order matters: the messages must be set before checkPermission can show them in a toast.
        setMessageString();
        checkPermission();
    }

    private void checkPermission() {
        // When the permission is already granted nothing is shown or requested.
        int permissionCheck = ContextCompat.checkSelfPermission(this, "android.permission.READ_EXTERNAL_STORAGE");
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
            // The explanatory toast is shown before the system dialog appears, every time the
            // permission is missing.
            Toast.makeText(getApplicationContext(), this.strExternalStorage, Toast.LENGTH_SHORT).show();
            ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.READ_EXTERNAL_STORAGE");
            // Asynchronous; the user's answer arrives later in onRequestPermissionsResult with
            // request code 2.
            ActivityCompat.requestPermissions(this, new String[]{"android.permission.READ_EXTERNAL_STORAGE"}, REQUEST_CODE_READ_EXTERNAL_STORAGE);
        }
    }

    // Storage permission denied: tell the user and close the app after a delay.
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // An empty grantResults array, as when the request is interrupted, counts as a denial just
        // like an explicit refusal.
        if (REQUEST_CODE_READ_EXTERNAL_STORAGE == requestCode && (grantResults.length != 1 || grantResults[0] != PackageManager.PERMISSION_GRANTED)) {
            Toast.makeText(getApplicationContext(), this.strDenied, Toast.LENGTH_SHORT).show();
            // Permission results are delivered on the main thread, so this Handler posts to the
            // main looper.
            Handler handler = new Handler();
            // The 3000 ms delay lets the denial toast be seen before the app goes away.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    // Sends the task to the background and finishes the activity, then System.exit
                    // ends the VM; killProcess after it is a second way to end the same process.
                    N2PlayerActivity.this.moveTaskToBack(true);
                    N2PlayerActivity.this.finish();
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }, 3000L);
        }
    }

    /**
     * Returns true only when the availability check reports SUCCESS, and false if no
     * GoogleApiAvailability instance is returned.
     */
    private boolean checkGooglePlayServicesAvailable() {
        GoogleApiAvailability apiAvailability = GoogleApiAvailability.getInstance();
        if (apiAvailability == null) {
            return false;
        }
        int resultCode = apiAvailability.isGooglePlayServicesAvailable(this);
        if (resultCode != ConnectionResult.SUCCESS) {
            // A user-resolvable error shows Google's dialog and keeps the activity open; any other
            // error finishes the activity.
            if (apiAvailability.isUserResolvableError(resultCode)) {
                apiAvailability.getErrorDialog(this, resultCode, PLAY_SERVICES_RESOLUTION_REQUEST).show();
                return false;
            }
            finish();
            return false;
        }
        return true;
    }

    /**
     * False both when GooglePlus has no client yet and when the client exists but is not
     * connected.
     */
    public boolean IsGooglePlusConnected() {
        GoogleApiClient client = GooglePlus.getGoogleAPIClient();
        return client != null && client.isConnected();
    }

    public void onVideoRecording() {
        Log.i(TAG, "VideoRecording");
        // Does nothing below API 21 or without a connected client, so callers need no checks of
        // their own.
        if (useGoogleRecording()) {
            GoogleApiClient client = GooglePlus.getGoogleAPIClient();
            // Guards against the client being cleared between useGoogleRecording and this call.
            if (client != null) {
                Intent overlayIntent = Games.Videos.getOverlayRecordingIntent(client);
                // The overlay runs as a separate activity, and its result returns under request
                // code 777.
                startActivityForResult(overlayIntent, REQUEST_CODE_SHOW_VIDEO_OVERLAY);
            }
        }
    }

    public boolean useGoogleRecording() {
        // The API level is checked first, so on older devices the client connection is never
        // queried.
        return hasLollipopApi() && IsGooglePlusConnected();
    }

    public static boolean hasLollipopApi() {
        // True on API 21, Lollipop, or later; used to gate the recording overlay.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
    }

    public static boolean hasJellyBeanApi() {
        // True on API 16, Jelly Bean, or later.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
    }
}

/*
 * Reports device memory and storage sizes in megabytes through static methods. The memory queries
 * need the Activity stored by onCreate, and without it they return 0 or false. The storage queries
 * build a new StatFs on each call and use the long getters from API 18 on.
 */
package kr.co.seltetro.sa;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;

/**
 * 용량 체크.
 *
 * 반드시 onCreate()를 통해 init 되어야 한다.
 */
public class DiskUtils {
	private static Activity activity = null;
    /**
     * Divisions by this are long divisions, so fractions are dropped: 1,600,000,000 bytes gives
     * 1525, not 1525.88.
     */
    private static final long MEGA_BYTE = 1024l * 1024l;

	// Memory Info ---------------------------------------------------------------------------------
	private static ActivityManager.MemoryInfo GetMemoryInfo() {
		// Stays null until onCreate has set the activity.
		ActivityManager.MemoryInfo mi = null;

		if(null != activity){
			mi = new ActivityManager.MemoryInfo();

			ActivityManager activityManager =
					(ActivityManager) activity.getApplicationContext().getSystemService(Context.ACTIVITY_SERVICE);

			activityManager.getMemoryInfo(mi);
		}

		return mi;
	}

	// 사용가능한 메모리 용량(메가단위)
	public static float availMemMB(){
		final ActivityManager.MemoryInfo mi = GetMemoryInfo();

		return mi == null ? 0 : GetMemoryInfo().availMem / MEGA_BYTE;
	}

	// Low Memory Flag
	public static boolean lowMemory(){
		final ActivityManager.MemoryInfo mi = GetMemoryInfo();

		return mi == null ? false : mi.lowMemory; // low메모리이거나 죽기 직전의 메모리.
	}

	// 전체 메모리 용량(메가단위) - 안드로이드 4.1 이상만 가능.(에러나면 0을 반환한다. 유니티와 다름..)
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	public static float totalMemMB(){
		float total = 0;

		// totalMem exists only from API 16, so older devices get 0.
		if(IsOverAPI16())
		{
			final ActivityManager.MemoryInfo mi = GetMemoryInfo();

			total = mi == null ? 0 : GetMemoryInfo().totalMem / MEGA_BYTE;
		}

		return total;
	}

	private static boolean IsOverAPI16(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	private static boolean IsOverAPI18(){
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2;
	}

	// Storage Info ---------------------------------------------------------------------------------
	// 전체 공간(메가 단위)
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static double totalSpace(boolean external){
		double total = 0;

		final StatFs statFs = getStats(external);

		if(IsOverAPI18())
		{
			// For example, 1,000,000 blocks of 4096 bytes is 4,096,000,000 bytes, which gives 3906
			// MB.
			total = statFs.getBlockCountLong() * statFs.getBlockSizeLong() / MEGA_BYTE;
		}
		else
		{
			// The cast makes the multiply a long multiply, so 4,000,000 blocks of 4096 bytes does
			// not overflow int.
			total = (long)statFs.getBlockCount() * statFs.getBlockSize() / MEGA_BYTE;
		}

		return total;
	}

	// 비어있는 공간(메가 단위)
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static double freeSpace(boolean external){
		double avail = 0;

		final StatFs statFs = getStats(external);

		if(IsOverAPI18())
		{
			avail = statFs.getAvailableBlocksLong() * statFs.getBlockSizeLong() / MEGA_BYTE;
		}
		else
		{
			avail = (long)statFs.getAvailableBlocks() * statFs.getBlockSize() / MEGA_BYTE;
		}

		return avail;
	}

	// 사용중인 공간(메가 단위)
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
	public static double busySpace(boolean external){
		// Two separate StatFs reads, so the two values may come from different moments.
		return totalSpace(external) - freeSpace(external);
	}

	/**
	 * true picks external storage; false picks Environment's root directory.
	 */
	private static StatFs getStats(boolean external){
        String path;
        if(external)
            path = Environment.getExternalStorageDirectory().getAbsolutePath();
        else
            path = Environment.getRootDirectory().getAbsolutePath();

        return new StatFs(path);
	}

	// ---------------------------------------------------------------------------------------------
	public static void onCreate(Activity lactivity){
		// Must run before the memory methods; the storage methods do not use the activity.
		activity = lactivity;
	}
}

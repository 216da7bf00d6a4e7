/*
 * Reports whether the device's active network is mobile data or Wi-Fi.
 */
package vendor.data;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkChecker {

    private Context context;

    public NetworkChecker(Context c) {
        context = c;

    }


    /**
     * Compares the one active network against each listed type. Other types, such as Ethernet,
     * count as no network, and any exception, including one from a null context, yields false.
     */
    public boolean isNetworkAvailable() {
        int networks[] = new int[]{ConnectivityManager.TYPE_MOBILE,ConnectivityManager.TYPE_WIFI};
        try{
            ConnectivityManager connectivityManager =
                    (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            for(int i :networks){
                NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
                    if (networkInfo != null && networkInfo.getType() == i) {
                        return true;
                    }
            }
        }catch(Exception e){}
        return false;
    }

}

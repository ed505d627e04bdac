/*
 * Starts the MdidSdkHelper identifier SDK with itself as the listener and relays the OAID, VAID
 * and AAID it reports to a caller-supplied AppIdsUpdater as one sorted map. getDeviceIds triggers
 * the SDK call and reduces its return code; the identifiers arrive separately through OnSupport,
 * which builds the map and forwards it only if a listener was given to the constructor.
 */
package com.obnetia.oaid;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;
import com.obnetia.framework.util.DcLogUtil;
import com.obnetia.framework.util.x;

import java.util.SortedMap;
import java.util.TreeMap;

public class MiitHelper implements IIdentifierListener {

    private AppIdsUpdater _listener;

    public MiitHelper(AppIdsUpdater callback) {
        _listener = callback;
    }

    /**
     * @return sdk初始化的错误码，其他情况返回1
     */
    public int getDeviceIds() {
        //调用sdk
        int nres = CallFromReflect();
        DcLogUtil.d("MiitHelper return value: " + nres);
        // Five specific codes are passed back unchanged; every other result collapses to 1, so
        // callers cannot tell those other results apart.
        if (nres == 1008612){
            return 1008612;
        }else if (nres == 1008613){
            return 1008613;
        }else if (nres == 1008611){
            return 1008611;
        }else if (nres == 1008614){
            return 1008614;
        }else if (nres == 1008615){
            return 1008615;
        }

        return 1;
    }

    @Override
    public void OnSupport(boolean isSupport, IdSupplier _supplier) {

        DcLogUtil.d("isSupport=" + isSupport + " _supplier=" + _supplier);

        // With a null supplier no map is built and the listener is never called.
        if (_supplier == null) {
            return;
        }

        String oaid = _supplier.getOAID();
        String vaid = _supplier.getVAID();
        String aaid = _supplier.getAAID();

        // Uppercase sorts before lowercase in String order, so the map iterates as AAID, OAID,
        // VAID, support; TreeMap also accepts the null values a supplier might return.
        SortedMap<String, String> paramObj = new TreeMap<String,String>();
        paramObj.put("support", isSupport ? "true" : "false");
        paramObj.put("OAID", oaid);
        paramObj.put("VAID", vaid);
        paramObj.put("AAID", aaid);

        if (_listener != null) {
            _listener.OnIdsAvalid(paramObj);
        }
    }

    private int CallFromReflect(){
        return MdidSdkHelper.InitSdk(x.app(), true, this);
    }


    public interface AppIdsUpdater {
        void OnIdsAvalid(SortedMap<String, String> ids);
    }
}

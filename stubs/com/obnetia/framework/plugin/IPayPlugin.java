// Stand-in for the aggregator host's pay plugin interface (see README).
package com.obnetia.framework.plugin;

import com.obnetia.framework.bean.DcPayParam;

public interface IPayPlugin {
    void pay(DcPayParam payParam);
}

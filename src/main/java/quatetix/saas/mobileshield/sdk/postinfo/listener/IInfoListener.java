/*
 * Success callback that adds delivery of an InfoBaseDataBean to IBaseListener.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.InfoBaseDataBean;

public interface IInfoListener  extends IBaseListener {
    void onSuccess(InfoBaseDataBean infoDataBean);
}

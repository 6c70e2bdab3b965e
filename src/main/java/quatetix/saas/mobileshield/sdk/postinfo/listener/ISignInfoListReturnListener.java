/*
 * Callback for PostModel.getSignInfoList, handing over the result as a SignInfoListDataBean.
 */
package quatetix.saas.mobileshield.sdk.postinfo.listener;

import quatetix.saas.mobileshield.sdk.postinfo.bean.SignInfoListDataBean;

public interface ISignInfoListReturnListener extends IBaseListener {
    void onSuccess(SignInfoListDataBean signInfoListBean);
}

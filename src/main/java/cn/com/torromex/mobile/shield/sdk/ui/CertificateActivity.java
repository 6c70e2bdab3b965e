/*
 * Activity that lists the certificates for usernames passed through start. It fetches each
 * certificate's detail asynchronously from DunService and hands the gathered entries to a
 * CertificateAdapter once every lookup has answered. The apply button either applies directly or
 * opens a chooser for adding or making up a certificate. A successful apply or makeup imports the
 * returned certificate, fetches its detail and puts it into the list. The intent extras read in
 * beforeSetView set the adapter flags in initView and the usernames in initData, and initData's
 * callbacks use the mAdapter that initView creates.
 */
package cn.com.torromex.mobile.shield.sdk.ui;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.R;
import cn.com.torromex.mobile.shield.sdk.adapter.CertificateAdapter;
import cn.com.torromex.mobile.shield.sdk.base.BaseActivity;
import cn.com.torromex.mobile.shield.sdk.entity.CACertDetailInfo;
import cn.com.torromex.mobile.shield.sdk.entity.CertResult;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.entity.SCCA_DUN_ADDMAKEUP_ALERT;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.interfaces.OnPinListener;
import cn.com.torromex.mobile.shield.sdk.interfaces.SccaCallBack;
import cn.com.torromex.mobile.shield.sdk.utils.LogUtils;
import cn.com.torromex.mobile.shield.sdk.utils.Strings;
import cn.com.torromex.mobile.shield.sdk.utils.TimeUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertBaseDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertListReturnListener;

public class CertificateActivity
  extends BaseActivity
{
  /**
   * Bundle keys; start and beforeSetView use string literals equal to these constants, so renaming
   * a value means changing those literals too.
   */
  public static final String SHOWUPDATE = "SHOWUPDATE";
  
  public static final String SHOWCHANGEPIN = "SHOWCHANGEPIN";
  
  public static final String CERTNAMELIST = "CERTNAMELIST";
  
  public static final String MAKEUPTYPE = "MAKEUPTYPE";
  CertificateAdapter mAdapter;
  private ListView mListView;
  private LinearLayout mBtnApply;
  /**
   * Counts replies, success or error, to initData's detail lookups; the list is published when it
   * reaches the size of mCertNameList.
   */
  private int mIndex = 0;
  private boolean isShowChangePin;
  private boolean isShowUpdate;
  /**
   * Replaced by the extra in beforeSetView; it stays empty, so initData makes no lookups, if
   * reading the extras throws before this assignment.
   */
  private ArrayList<String> mCertNameList = new ArrayList();
  /**
   * Replaced from the extras; the apply button opens the chooser unless this is
   * SCCA_DUN_ADDMAKEUP_ALERT_NONE.
   */
  private SCCA_DUN_ADDMAKEUP_ALERT mMakeupType = SCCA_DUN_ADDMAKEUP_ALERT.SCCA_DUN_ADDMAKEUP_ALERT_DEFALUT;
  
  /**
   * Packs the arguments into the intent extras read back by beforeSetView; passing a null
   * certNameList throws NullPointerException from the ArrayList copy constructor.
   */
  public static void start(Context context, List<String> certNameList, SCCA_DUN_ADDMAKEUP_ALERT makeupType, boolean showUpdate, boolean showChangePin)
  {
    Intent intent = new Intent(context, CertificateActivity.class);
    Bundle bundle = new Bundle();
    // Copying into a new ArrayList makes the extra Serializable whatever List type the caller
    // passes, and later changes to the caller's list don't reach the activity.
    bundle.putSerializable("CERTNAMELIST", new ArrayList(certNameList));
    bundle.putSerializable("MAKEUPTYPE", makeupType);
    bundle.putBoolean("SHOWUPDATE", showUpdate);
    bundle.putBoolean("SHOWCHANGEPIN", showChangePin);
    intent.putExtras(bundle);
    context.startActivity(intent);
  }
  
  protected void beforeSetView()
  {
    super.beforeSetView();
    // Any failure, such as getExtras() returning null, is only printed; fields assigned before the
    // throw keep their new values and the rest keep their defaults.
    try
    {
      this.isShowUpdate = getIntent().getExtras().getBoolean("SHOWUPDATE");
      this.isShowChangePin = getIntent().getExtras().getBoolean("SHOWCHANGEPIN");
      this.mMakeupType = ((SCCA_DUN_ADDMAKEUP_ALERT)getIntent().getExtras().getSerializable("MAKEUPTYPE"));
      this.mCertNameList = ((ArrayList)getIntent().getExtras().getSerializable("CERTNAMELIST"));
    }
    catch (Exception e)
    {
      e.printStackTrace();
    }
  }
  
  protected int setResouceLayoutId()
  {
    return R.layout.activity_certificate;
  }
  
  protected void initView()
  {
    setStatusBarColor(getResources().getColor(R.color.white));
    setStatusTextColor(true);
    
    // Opaque white and opaque black as ARGB ints (0xFFFFFFFF and 0xFF000000).
    setTitleBgColor(-1);
    setTitleColor(-16777216);
    setTitle(R.string.certificate_title);
    
    this.mBtnApply = ((LinearLayout)findView(R.id.certificate_ll_apply));
    this.mListView = ((ListView)findView(R.id.certificate_list_view));
    // The adapter is created before the flags are set on it.
    this.mListView.setAdapter(this.mAdapter = new CertificateAdapter(this.mContext));
    this.mAdapter.setShowChangePin(this.isShowChangePin);
    this.mAdapter.setShowUpdate(this.isShowUpdate);
  }
  
  protected void initData()
  {
    // Shared by every lookup callback; entries are added in the order replies arrive, not the
    // order of the names, and failed lookups add nothing.
    final ArrayList certList = new ArrayList();
    Iterator iterator = this.mCertNameList.iterator();
    while (iterator.hasNext())
    {
      final String username = (String)iterator.next();
      // One SM2 detail lookup per username.
      DunService.getInstance().getCertInfoDetailWithUsername(username, SCCACertAlgType.SM2(), new ICertListReturnListener()
      {
        public void onSuccess(CertBaseDataBean bean)
        {
          CACertDetailInfo info = new CACertDetailInfo();
          info.setCertIssuerDn(bean.cert.issuer);
          info.setCertNo(bean.cert.seriealNum);
          // Validity bounds are formatted with the pattern yyyy-MM-dd HH:mm:ss and stored as
          // strings.
          info.setCertNotbefore(String.valueOf(TimeUtil.getData(bean.cert.from, "yyyy-MM-dd HH:mm:ss")));
          info.setCertNotafter(String.valueOf(TimeUtil.getData(bean.cert.to, "yyyy-MM-dd HH:mm:ss")));
          info.setUserName(username);
          info.setCertCn(bean.cert.user);
          certList.add(info);
          // Example: with three names, the third reply of either kind makes mIndex 3, which meets
          // the size 3, so setData runs once with every successful entry; with no names, no reply
          // ever comes and setData is never called.
          CertificateActivity.this.mIndex += 1;
          if (CertificateActivity.this.mIndex >= CertificateActivity.this.mCertNameList.size()) {
            CertificateActivity.this.mAdapter.setData(certList);
          }
        }
        
        // Errors also advance the count, so one failed lookup does not keep the list from
        // appearing.
        public void onError(String message)
        {
          CertificateActivity.this.mIndex += 1;
          if (CertificateActivity.this.mIndex >= CertificateActivity.this.mCertNameList.size()) {
            CertificateActivity.this.mAdapter.setData(certList);
          }
        }
      });
    }
  }
  
  protected void setListener()
  {
    addBackListener(R.drawable.ic_grey_back, new View.OnClickListener()
    {
      public void onClick(View v)
      {
        CertificateActivity.this.finish();
      }
    });
    this.mBtnApply.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // NONE applies at once with no chooser; every other makeup type opens showOperaDialog.
        if (SCCA_DUN_ADDMAKEUP_ALERT.SCCA_DUN_ADDMAKEUP_ALERT_NONE.equals(CertificateActivity.this.mMakeupType)) {
          CertificateActivity.this.applyCert();
        } else {
          CertificateActivity.this.showOperaDialog();
        }
      }
    });
  }
  
  /**
   * Chains three async steps: the apply controller, then importing the returned signing
   * certificate, encryption certificate and encrypted private key under the returned username,
   * then a detail lookup whose entry is appended through addData. A failure in either of the first
   * two steps shows a toast and logs a warning; a failed detail lookup leaves the list unchanged
   * without telling the user.
   */
  private void applyCert()
  {
    DunService.getInstance().applyCertWithController(this.mContext, new SccaCallBack<CertResult>()
    {
      public void onSuccess(final CertResult certResult)
      {
        DunService.getInstance().importCertWithUsername(certResult.getUsername(), certResult.getCaCertInfo().getSignCert(), SCCACertAlgType.SM2(), certResult.getCaCertInfo().getEncCert(), certResult.getCaCertInfo().getEncPrivateKey(), new CallBack()
        {
          public void onSuccess(String result)
          {
            // The success toast comes before the detail lookup, so it shows even if that lookup
            // later fails.
            CertificateActivity.this.toast("申请成功");
            DunService.getInstance().getCertInfoDetailWithUsername(certResult.getUsername(), SCCACertAlgType.SM2(), new ICertListReturnListener()
            {
              public void onSuccess(CertBaseDataBean bean)
              {
                CACertDetailInfo info = new CACertDetailInfo();
                info.setCertIssuerDn(bean.cert.issuer);
                info.setCertNo(bean.cert.seriealNum);
                info.setCertNotbefore(String.valueOf(TimeUtil.getData(bean.cert.from, "yyyy-MM-dd HH:mm:ss")));
                info.setCertNotafter(String.valueOf(TimeUtil.getData(bean.cert.to, "yyyy-MM-dd HH:mm:ss")));
                info.setUserName(certResult.getUsername());
                info.setCertCn(bean.cert.user);
                // Appends here, whereas the makeup path in showOperaDialog uses updateOrAddCert
                // for an entry built the same way.
                CertificateActivity.this.mAdapter.addData(info);
              }
              
              public void onError(String message) {}
            });
          }
          
          public void onError(String message)
          {
            CertificateActivity.this.toast(message);
            LogUtils.warn(message);
          }
        });
      }
      
      public void onError(String message)
      {
        CertificateActivity.this.toast(message);
        LogUtils.warn(message);
      }
    });
  }
  
  /**
   * The result is always delivered through the listener: false with empty pins on cancel, or true
   * with both pins once validation passes. Tapping outside the dialog does not close it; the back
   * key cancels it like the cancel button.
   */
  public void showChangeDialog(final OnPinListener listener)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
    View view = LayoutInflater.from(this.mContext).inflate(R.layout.dialog_certificate_change, null);
    builder.setView(view);
    final AlertDialog dialog = builder.create();
    dialog.setCanceledOnTouchOutside(false);
    // Fires for the back key; the cancel button below calls dismiss(), which does not run this
    // listener, so each way out reports cancellation exactly once.
    dialog.setOnCancelListener(new DialogInterface.OnCancelListener()
    {
      public void onCancel(DialogInterface d)
      {
        listener.OnPinCallBack(false, "用户取消", "", "");
      }
    });
    final EditText oldPinText = (EditText)view.findViewById(R.id.dialog_change_et_oldPin);
    final EditText newPinText = (EditText)view.findViewById(R.id.dialog_change_et_newPin);
    final EditText repeatPinText = (EditText)view.findViewById(R.id.dialog_change_et_repeatPin);
    view.findViewById(R.id.dialog_change_btn_cancle).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        dialog.dismiss();
        listener.OnPinCallBack(false, "用户取消", "", "");
      }
    });
    view.findViewById(R.id.dialog_change_btn_comfirm).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        String oldPin = oldPinText.getText().toString();
        String newPin = newPinText.getText().toString();
        String repeatPin = repeatPinText.getText().toString();
        // Checks run in order and the first failure toasts and keeps the dialog open; example: old
        // PIN "12345" fails here even if the new PINs also differ.
        if ((TextUtils.isEmpty(oldPin)) || (oldPin.length() != 6))
        {
          CertificateActivity.this.toast("旧Pin码不正确");
          return;
        }
        if ((TextUtils.isEmpty(newPin)) || (newPin.length() != 6))
        {
          CertificateActivity.this.toast("新Pin码不正确");
          return;
        }
        // Example: new "123456" with repeat "123457" passes the check above but fails here.
        if ((TextUtils.isEmpty(repeatPin)) || (repeatPin.length() != 6) || (!newPin.equals(repeatPin)))
        {
          CertificateActivity.this.toast("两次Pin码不一致");
          return;
        }
        dialog.dismiss();
        // The only path that reports success, and only after all three six-character checks pass.
        listener.OnPinCallBack(true, "获取成功", oldPin, newPin);
      }
    });
    dialog.show();
  }
  
  /**
   * Shows certNo in a dialog whose copy button places the shown text on the clipboard through
   * Strings.copy and reports the outcome in a long toast.
   */
  public void showCertNoDialog(String certNo)
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this);
    View view = LayoutInflater.from(this).inflate(R.layout.dialog_certificate_no, null);
    builder.setView(view);
    final AlertDialog dialog = builder.create();
    final TextView contentView = (TextView)view.findViewById(R.id.dialog_tv_content);
    contentView.setText(certNo);
    // Taps outside do not close this dialog, but the back key still does.
    dialog.setCanceledOnTouchOutside(false);
    view.findViewById(R.id.dialog_btn_cancle).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        dialog.dismiss();
      }
    });
    view.findViewById(R.id.dialog_btn_copy).setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        // The dialog closes before the copy, so the toast shows after it is gone.
        dialog.dismiss();
        if (Strings.copy(CertificateActivity.this.mContext, contentView.getText().toString())) {
          // Duration 1 is Toast.LENGTH_LONG.
          Toast.makeText(CertificateActivity.this.mContext, "复制到剪切板", 1).show();
        } else {
          Toast.makeText(CertificateActivity.this.mContext, "复制失败,请稍后重试", 1).show();
        }
      }
    });
    dialog.show();
  }
  
  /**
   * Bottom chooser whose prompt and visible options follow mMakeupType: DEFALUT shows both, ADD
   * hides makeup and the split line, MAKEUP hides add. Visibility 8 is View.GONE. NONE matches no
   * case, so both options stay visible with the layout's own prompt.
   */
  public void showOperaDialog()
  {
    AlertDialog.Builder builder = new AlertDialog.Builder(this.mContext);
    View view = LayoutInflater.from(this).inflate(R.layout.dialog_bottom, null);
    builder.setView(view);
    final AlertDialog dialog = builder.create();
    TextView contentView = (TextView)view.findViewById(R.id.dialog_tv_content);
    TextView addView = (TextView)view.findViewById(R.id.dialog_tv_add);
    TextView makeupView = (TextView)view.findViewById(R.id.dialog_tv_makeup);
    View splitView = view.findViewById(R.id.dialog_v_split);
    switch (this.mMakeupType)
    {
    case SCCA_DUN_ADDMAKEUP_ALERT_DEFALUT: 
      contentView.setText("请选择新增或补办证书");
      break;
    case SCCA_DUN_ADDMAKEUP_ALERT_ADD: 
      contentView.setText("请选择新增证书");
      makeupView.setVisibility(8);
      splitView.setVisibility(8);
      break;
    case SCCA_DUN_ADDMAKEUP_ALERT_MAKEUP: 
      contentView.setText("请选择补办证书");
      addView.setVisibility(8);
      splitView.setVisibility(8);
    }
    addView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        dialog.dismiss();
        // Adding goes through the same chain as a direct apply.
        CertificateActivity.this.applyCert();
      }
    });
    makeupView.setOnClickListener(new View.OnClickListener()
    {
      public void onClick(View v)
      {
        dialog.dismiss();
        // Same three-step chain as applyCert, but starting from the makeup controller and with its
        // own success toast.
        DunService.getInstance().makeUpCertWithController(CertificateActivity.this.mContext, new SccaCallBack<CertResult>()
        {
          public void onSuccess(final CertResult certResult)
          {
            DunService.getInstance().importCertWithUsername(certResult.getUsername(), certResult.getCaCertInfo().getSignCert(), SCCACertAlgType.SM2(), certResult.getCaCertInfo().getEncCert(), certResult.getCaCertInfo().getEncPrivateKey(), new CallBack()
            {
              public void onSuccess(String result)
              {
                CertificateActivity.this.toast("补办成功");
                DunService.getInstance().getCertInfoDetailWithUsername(certResult.getUsername(), SCCACertAlgType.SM2(), new ICertListReturnListener()
                {
                  public void onSuccess(CertBaseDataBean bean)
                  {
                    CACertDetailInfo info = new CACertDetailInfo();
                    info.setCertIssuerDn(bean.cert.issuer);
                    info.setCertNo(bean.cert.seriealNum);
                    info.setCertNotbefore(String.valueOf(TimeUtil.getData(bean.cert.from, "yyyy-MM-dd HH:mm:ss")));
                    info.setCertNotafter(String.valueOf(TimeUtil.getData(bean.cert.to, "yyyy-MM-dd HH:mm:ss")));
                    info.setUserName(certResult.getUsername());
                    info.setCertCn(bean.cert.user);
                    // Makeup uses updateOrAddCert instead of addData, so the entry for this
                    // username goes through the adapter's update path.
                    CertificateActivity.this.mAdapter.updateOrAddCert(info);
                  }
                  
                  public void onError(String message) {}
                });
              }
              
              public void onError(String message)
              {
                CertificateActivity.this.toast(message);
                LogUtils.warn(message);
              }
            });
          }
          
          public void onError(String message)
          {
            CertificateActivity.this.toast(message);
            LogUtils.warn(message);
          }
        });
      }
    });
    // Unlike the PIN and certificate-number dialogs, this one closes on an outside tap, which runs
    // neither option.
    dialog.setCanceledOnTouchOutside(true);
    dialog.show();
  }
}

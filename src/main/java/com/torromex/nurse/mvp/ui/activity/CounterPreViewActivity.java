/*
 * Shows the documents of one counter-sign request as PDFs, one tab per document, and lets the user
 * place date text and signet images on the pages, then submit them for signing. mSignFilesList
 * runs parallel to the request's document list by index, and mPosition selects the current entry
 * in both. Each placed viewer object and its SignInfo record share a random UUID tag, and the add,
 * drag, change and delete handlers use that tag to keep the two in step. The sign button scales
 * the records into page units using mScale, which is derived when a PDF loads. It then checks the
 * certificate PIN and fetches the certificate through DunService before handing everything to the
 * presenter.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.com.torromex.base.MVPActivity;
import cn.com.torromex.http.response.BaseResponse;
import cn.com.torromex.mobile.shield.sdk.DunService;
import cn.com.torromex.mobile.shield.sdk.entity.SCCACertAlgType;
import cn.com.torromex.mobile.shield.sdk.interfaces.CallBack;
import cn.com.torromex.mobile.shield.sdk.utils.EncryptUtil;
import cn.com.torromex.mobile.shield.sdk.utils.ErrorUtil;
import cn.com.torromex.util.BitmapUtil;
import cn.com.torromex.util.CacheUtil;
import cn.com.torromex.util.DimenUtil;
import cn.com.torromex.util.LogUtils;
import cn.com.torromex.util.SPUtil;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnTapListener;
import com.github.barteksc.pdfviewer.util.FitPolicy;
import com.google.android.material.tabs.TabLayout;
import com.torromex.nurse.R;
import com.torromex.nurse.adapter.CounterSignetAdapter;
import com.torromex.nurse.entity.Config;
import com.torromex.nurse.entity.SignFiles;
import com.torromex.nurse.entity.User;
import com.torromex.nurse.http.response.CounterSignResponse;
import com.torromex.nurse.http.response.SignetResponse;
import com.torromex.nurse.http.response.StringResponse;
import com.torromex.nurse.mvp.contract.ICounterPreViewContract;
import com.torromex.nurse.mvp.presenter.CounterPreViewPresenter;
import cn.com.torromex.util.TimeUtil;
import com.torromex.nurse.view.GridSpacingItemDecoration;
import com.torromex.nurse.view.SccaKeyBoard;
import com.shockwave.pdfium.util.SizeF;
import com.yc.statusbar.bar.StateAppBar;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.UUID;

import quatetix.saas.mobileshield.sdk.postinfo.bean.CertInfoDataBean;
import quatetix.saas.mobileshield.sdk.postinfo.listener.ICertInfoReturnListener;

public class CounterPreViewActivity  extends MVPActivity<CounterPreViewPresenter>
        implements ICounterPreViewContract.ICounterPreViewView {
    private PDFView mPdfView;
    private TabLayout mTabLayout;
    /**
     * Cached signet list for the picker; getSignetResult always puts an empty placeholder at index
     * 0, and the dialog treats that entry as the create-new-signet item.
     */
    private List<SignetResponse.Signet> mSignetList = new ArrayList<>();

    private List<SignFiles> mSignFilesList = new ArrayList<>();
    private int mPosition = 0;
    private CounterSignResponse.CounterSign mCounterSign;
    /**
     * Ratio of viewer page width to PDF points, recomputed in each onLoad; the literal is used
     * only until the first PDF loads or when the page size can't be read.
     */
    private float mScale = 2.017f;
    /**
     * Viewer object whose signet is being replaced while SignetWriteActivity runs; addSignetResult
     * passes it back into the reopened picker and then clears it.
     */
    private PDFView.ICustom iCustom = null;


    /**
     * Passes the request as a Serializable extra under "CounterSign", the same key beforeSetView
     * reads back.
     */
    public static void start(Activity context, CounterSignResponse.CounterSign counterSign) {
        Intent intent = new Intent(context, CounterPreViewActivity.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("CounterSign", counterSign);
        intent.putExtras(bundle);
        context.startActivity(intent);
    }

    @Override
    protected void beforeSetView() {
        super.beforeSetView();

        try {
            // The request must arrive in the extras; any failure here is only printed, leaving the
            // lists empty.
            mCounterSign = (CounterSignResponse.CounterSign) getIntent().getExtras().getSerializable("CounterSign");

            mSignFilesList = new ArrayList<>();
            List<CounterSignResponse.SignDocument> signDocumentList = mCounterSign.getSignDocumentList();
            // Builds one empty SignFiles per document, in document order, so index i here matches
            // tab i and mCounterSign's document i.
            for (CounterSignResponse.SignDocument signDocument : signDocumentList) {
                SignFiles signFiles = new SignFiles();
                signFiles.setSignInfo(new ArrayList<>());
                signFiles.setDocFileUid(signDocument.getDocFileUid());
                mSignFilesList.add(signFiles);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Presenter is created before initView and initData run, since both rely on it.
        this.mPresenter = new CounterPreViewPresenter(this);

    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("文件预览");

        mTabLayout = findView(R.id.counter_preview_tab);
        // More than two documents switches the tab strip to scrolling; with two or fewer the tabs
        // use MODE_AUTO.
        mTabLayout.setTabMode(mCounterSign.getSignDocumentList().size() > 2 ? TabLayout.MODE_SCROLLABLE : TabLayout.MODE_AUTO);

        for (CounterSignResponse.SignDocument signDocument : mCounterSign.getSignDocumentList()) {
            mTabLayout.addTab(mTabLayout.newTab().setText(signDocument.getDocName()));
        }

        mPdfView = findView(R.id.counter_preview_pdfview);
    }

    @Override
    protected void initData() {
        // Preloads the signet list with dialog=false, so the picker is only filled, not shown.
        loadRefresh();

        // Only the first document is fetched up front; the others are fetched the first time their
        // tab is selected.
        mPresenter.getSignFile(mCounterSign.getSignDocumentList().get(mPosition).getDocFileUid(), mPosition);
    }

    @Override
    protected void setListener() {
        addBackListener();

        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                mPosition = tab.getPosition();

                // A document whose file path was already stored by getSignFileResult is reloaded
                // from disk instead of being fetched again.
                if (!TextUtils.isEmpty(mCounterSign.getSignDocumentList().get(mPosition).getFilePath())) {
                    loadPdf(mCounterSign.getSignDocumentList().get(mPosition).getFilePath(), mPosition);
                } else {
                    mPresenter.getSignFile(mCounterSign.getSignDocumentList().get(mPosition).getDocFileUid(), mPosition);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        findView(R.id.counter_preview_tv_addtime).setOnClickListener(v -> {
            // The server time arrives in getTimeResult, which places it on the current page.
            mPresenter.getTime();
        });

        findView(R.id.counter_preview_tv_addsign).setOnClickListener(v -> {
            // Null means a new signet is placed rather than an existing one being changed.
            showSignetDialog(null);
        });

        findView(R.id.counter_preview_tv_sign).setOnClickListener(v -> {
            // The conversions below work on copies of the SignFiles and SignInfo objects, so the
            // entries shown on screen keep viewer pixels and each submission converts them once.
            List<SignFiles> list = new ArrayList<>();

            for (SignFiles shown : mSignFilesList) {
                List<SignFiles.SignInfo> signInfoList = shown.getSignInfo();
                // Every document needs at least one placed item; the first empty one shows a toast
                // and aborts before any PIN prompt.
                if(signInfoList == null || signInfoList.isEmpty()) {
                    toast("未添加签名");
                    return;
                }

                SignFiles signFiles = new SignFiles();
                signFiles.setDocFileUid(shown.getDocFileUid());
                signFiles.setSignInfo(new ArrayList<>());
                list.add(signFiles);
                for (SignFiles.SignInfo onScreen : signInfoList) {
                    // Each record is rebuilt through its builder before the unit conversions below
                    // are applied.
                    SignFiles.SignInfo signInfo = onScreen.toBuilder().build();
                    signFiles.getSignInfo().add(signInfo);
                    // Signet: the bitmap and signetId are dropped from the submission, and
                    // fillContent still carries the signet id set when it was placed or changed.
                    if (signInfo.getFillType() == 2) {//签章
                        signInfo.setBitmap(null);
                        signInfo.setSignetId(null);

                        // Example with mScale 2, x 600, y 800, width 200, height 100: width
                        // becomes 100 and height 50, x becomes 300 - 50 = 250, y becomes 400 + 25
                        // = 425.
                        double width = signInfo.getWidth() / mScale;
                        double height = signInfo.getHeight() / mScale;

                        signInfo.setX(signInfo.getX() / mScale - (width / 2));
                        signInfo.setY(signInfo.getY() / mScale + (height / 2));
                        signInfo.setWidth(width);
                        signInfo.setHeight(height);
                        // Page numbers move up by one for submission, so viewer page 0 is sent as
                        // 1.
                        signInfo.setPageNo(signInfo.getPageNo() + 1);

                    } else if (signInfo.getFillType() == 1) {//时间

                        double width = signInfo.getWidth() / mScale;
                        double height = signInfo.getHeight() / mScale;

                        // Measures the date string at the same 8dp size the viewer draws it with,
                        // to get the height of its text.
                        Rect textRect = getFontRect(DimenUtil.dip2px(8), signInfo.getFillContent());

                        // Date text: x shifts left by a quarter of the scaled width, and y moves
                        // up by the measured text height in pixels, which is not divided by
                        // mScale. Example: mScale 2, x 400, width 120, text height 20 gives x =
                        // 200 - 15 = 185.
                        signInfo.setX(signInfo.getX() / mScale -(width / 4));
                        signInfo.setY(signInfo.getY() / mScale - textRect.height());
                        signInfo.setWidth(width);
                        signInfo.setHeight(height);
                        signInfo.setPageNo(signInfo.getPageNo() + 1);
                    }
                }
            }

            User user = SPUtil.get("USER", User.class);
            String name = null;
            // The plain user id is sent only when at least one of the two stored device ids is
            // present; when both are empty, the id is passed through EncryptUtil.encryUserName
            // first.
            if(TextUtils.isEmpty(SPUtil.get(Config.getDID(), String.class)) && TextUtils.isEmpty(Config.getLDID())) {
                name = EncryptUtil.encryUserName(mContext, user.getId());
            } else {
                name = user.getId();
            }

            // Copied into an effectively final local so the nested callbacks can capture it.
            String finalName = name;
            SccaKeyBoard.create(getActivity())
                    .setOutSideClick(true)
                    .setHidden(true)
                    .addListener(new SccaKeyBoard.OnResultListener() {
                        @Override
                        public void result(String psd) {
                            // The PIN is checked first, and the certificate is requested only once
                            // that check succeeds. The same name and SM2 algorithm type are used
                            // in both calls.
                            DunService.getInstance().pinCheckWithUsername(finalName,
                                    SCCACertAlgType.SM2(),
                                    psd,
                                    new CallBack() {
                                        @Override
                                        public void onSuccess(String data) {
                                            DunService.getInstance().getCertWithUsername(finalName, SCCACertAlgType.SM2(), new ICertInfoReturnListener() {
                                                @Override
                                                public void onSuccess(@Nullable CertInfoDataBean certInfoDataBean) {
                                                    // A null certificate result ends the flow with no
                                                    // message and no submission.
                                                    if(certInfoDataBean != null) {
                                                        // Sends the user name, PIN, signing certificate,
                                                        // meeting id and the converted copies for all
                                                        // documents. The outcome presumably comes back
                                                        // through addMeetToSignResult.
                                                        mPresenter.getCounterSign(finalName, psd, certInfoDataBean.info.signCert, mCounterSign.getMeetingId(), list);
                                                    }
                                                }

                                                @Override
                                                public void onError(@Nullable String errorMsg) {
                                                    toast(ErrorUtil.getErrorMsg(errorMsg));
                                                }
                                            });
                                        }

                                        @Override
                                        public void onError(String error) {
                                            // This one SDK error code gets its own message; every
                                            // other code is mapped through ErrorUtil.
                                            if("0x00000050".equals(error)) {
                                                toast("证书密码错误");
                                            } else {
                                                toast(ErrorUtil.getErrorMsg(error));
                                            }
                                        }
                                    });
                        }

                        @Override
                        public void finish() {
                            // Closing the keyboard without a result only shows a cancel toast.
                            toast("用户取消");
                        }
                    })
                    .setDefault(SPUtil.get(Config.getCertPin(), String.class))
                    .setFinger(true, SPUtil.get(Config.getFingerPin(), String.class))
                    .setFace(true, SPUtil.get(Config.getFacePin(), String.class))
                    .build().show();
        });
    }

    /**
     * Returns the smallest rectangle enclosing str at the given text size. Only its height is
     * used, in the date-text conversion.
     */
    public Rect getFontRect(int fontSize, String str) {
        Paint paint = new Paint();
        paint.setTextSize(fontSize);
        paint.setColor(Color.BLACK);

        Rect rect = new Rect();
        paint.getTextBounds(str, 0, str.length(), rect); // 利用Paint的getTextBounds()得到包围文字的最小矩形，得到长度和宽度
        return rect;
    }

    public void loadRefresh() {
        User user = SPUtil.get("USER", User.class);
        // iCustom is still null at startup, and dialog=false keeps the picker closed.
        mPresenter.getSignet(user.getNo(), iCustom, false);
    }

    /**
     * 展示印章弹窗
     */
    private void showSignetDialog(PDFView.ICustom custom) {
        // The picker opens as a white panel at the bottom, half the screen tall, and it is
        // cancelled by touching outside.
        final View dialogView = LayoutInflater.from(mContext).inflate(R.layout.dialog_counter_signet, null, false);
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
         builder.setView(dialogView);
        Dialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
        Objects.requireNonNull(dialog.getWindow()).setBackgroundDrawableResource(android.R.color.white);
        dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, (int) (DimenUtil.getHeight() * 0.5));
        dialog.getWindow().setGravity(Gravity.BOTTOM);

        RecyclerView recyclerView = dialogView.findViewById(R.id.dialog_counter_rv_signet);
        recyclerView.setLayoutManager(new GridLayoutManager(mContext, 2));
        int spanCount = 2;
        // Converts 20dp to pixels for the grid gap; includeEdge also applies the gap to the outer
        // edges of the two columns.
        int spacing = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 20, mContext.getResources().getDisplayMetrics());
        boolean includeEdge = true;
        recyclerView.addItemDecoration(new GridSpacingItemDecoration(spanCount, spacing, includeEdge));

        CounterSignetAdapter signetAdapter = new CounterSignetAdapter(mContext);
        recyclerView.setAdapter(signetAdapter);

        signetAdapter.setData(mSignetList);
        signetAdapter.setOnItemClickListener((itemView, position, item) -> {
            dialog.dismiss();

            // The placeholder at index 0 opens the signet drawing screen, and custom is kept in
            // iCustom so the picker can reopen on the same object after the upload.
            if (position == 0) {
                iCustom = custom;
                skipForResult(SignetWriteActivity.class);
            } else {
                // A non-null custom is an already placed signet whose image is swapped. The
                // matching record, found by tag, takes the new id, fillContent and bitmap so that
                // a later reload redraws the new image.
                if (custom != null) {
                    if (custom instanceof PDFView.CustomBitmap) {
                        ((PDFView.CustomBitmap) custom).setBitmap(BitmapUtil.base642Bitmap(item.getImgData()));
                        ((PDFView.CustomBitmap) custom).setSignetId(item.getId());

                        // Redraws the viewer so the swapped bitmap appears at once.
                        mPdfView.invalidate();

                        List<SignFiles.SignInfo> signInfoList = null;
                        try {
                            signInfoList = mSignFilesList.get(mPosition).getSignInfo();
                            for (SignFiles.SignInfo signInfo : signInfoList) {
                                if (signInfo.getTag().equals(custom.getTag())) {
                                    signInfo.setSignetId(item.getId());
                                    signInfo.setFillContent(item.getId());
                                    signInfo.setBitmap(((PDFView.CustomBitmap) custom).getBitmap());
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    //添加签章
                    addDynamicSign(item.getId(), item.getImgData());
                }
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        User user = SPUtil.get("USER", User.class);

        //印章设置
        if (requestCode == mRequestCode) {
            if (resultCode == mResultCode) {
                String imageRandomPath = null;
                String path = null;

                try {
                    path = data.getExtras().getString("path");
                    imageRandomPath = CacheUtil.getImageRandomPath();

                    // Images above the 500 * 1024 threshold are compressed into a new cache path
                    // first, and that path replaces the original for upload.
                    if (BitmapUtil.isLarge(path, 500 * 1024L)) {
                        BitmapUtil.compressPicture(path, imageRandomPath, 500);
                        path = imageRandomPath;
                    }

                    // Uploads the image as base64 with type "PNG" and flag 1; a success leads to
                    // addSignetResult.
                    mPresenter.addSignet("PNG", BitmapUtil.path2Base64(path), 1, user.getNo());
                } catch (Exception e) {
                    toast("获取图片失败");
                }
            } else {
                toast("用户取消");
            }
        }
    }

    @Override
    public void addSignetResult(BaseResponse response) {
        if (response.isSuccess()) {
            User user = SPUtil.get("USER", User.class);
            // Reloads the list with dialog=true so the picker opens again showing the new signet,
            // targeting the pending object if there was one.
            mPresenter.getSignet(user.getNo(), iCustom, true);
            iCustom = null;
        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getSignetResult(SignetResponse response, PDFView.ICustom custom, boolean dialog) {
        if (response.isSuccess()) {
            // Rebuilds the list from scratch: placeholder first, then only signets whose isValid
            // is true, in server order.
            List<SignetResponse.Signet> signetList = new ArrayList<>();
            signetList.add(0, new SignetResponse.Signet());
            for (SignetResponse.Signet signet : response.getBody()) {
                if(signet.isValid()) {
                    signetList.add(signet);
                }
            }
            mSignetList = signetList;

            if (dialog)
                showSignetDialog(custom);

        } else {
            toast(response.getResult_msg());
        }
    }

    @Override
    public void getSignFileResult(String filePath, int position) {
        // The path is stored on the document even if the user has moved to another tab, so a later
        // visit skips the download.
        mCounterSign.getSignDocumentList().get(position).setFilePath(filePath);

        // Only loads when the response still belongs to the visible tab; a late response for
        // another tab does not replace the shown PDF.
        if (position == mPosition) {
            loadPdf(filePath, position);
        }
    }

    @Override
    public void getTimeResult(StringResponse response) {
        if (response.isSuccess()) {
            addDynamicText(response.getBody());
        } else {
            // If the server call fails, the local date in yyyy-MM-dd is still placed, and the
            // server message is shown as well.
            addDynamicText(TimeUtil.getTime("yyyy-MM-dd", System.currentTimeMillis()));
            toast(response.getResult_msg());
        }
    }

    @Override
    public void addMeetToSignResult(BaseResponse response) {
        toast(response.getResult_msg());
        // The server message is always shown; only success moves on to CounterSignActivity.
        if(response.isSuccess()) {
            skip(CounterSignActivity.class);
        }
    }

    private void loadPdf(String path, int position) {
        // Vertical scrolling with page snap, each page fitted to width, and double-tap zoom turned
        // off.
        mPdfView.fromFile(new File(path))
                .enableSwipe(true)
                .swipeHorizontal(false)
                .enableDoubletap(false)
                .defaultPage(0)
                .fitEachPage(true)
                .pageFitPolicy(FitPolicy.WIDTH)
                .autoSpacing(true)
                .pageSnap(true)
                .enableAnnotationRendering(true)
                .onTap(new OnTapListener() {
                    @Override
                    public boolean onTap(MotionEvent e) {
                        //删除按钮
                        PDFView.ICustom custom = mPdfView.findClickedDeleteButton(e.getX(), e.getY());
                        if(custom != null) {
                            removeCustomObject(custom);
                            return true;
                        }

                        //修改按钮
                        PDFView.CustomBitmap customBitmap = mPdfView.findClickedChangeButton(e.getX(), e.getY());
                        if(customBitmap != null) {
                            showSignetDialog(customBitmap);
                            return true;
                        }
                        return false;
                    }
                })
                .onLoad(new OnLoadCompleteListener() {
                    @Override
                    public void loadComplete(int nbPages) {
                        try {
                            // The viewer loses its objects when a file is reloaded, so every saved
                            // record for this document is drawn again. Stored absolute x and y are
                            // divided by the page size to get the relative position the
                            // constructors take; for example, x 300 on a 1200-wide page gives
                            // 0.25.
                            List<SignFiles.SignInfo> signInfoList = mSignFilesList.get(position).getSignInfo();
                            for (SignFiles.SignInfo signInfo : signInfoList) {
                                SizeF size = mPdfView.getPageSize(signInfo.getPageNo());

                                switch (signInfo.getFillType()) {
                                    case 1: //文本
                                        PDFView.CustomText customText = new PDFView.CustomText(
                                                signInfo.getFillContent(),
                                                signInfo.getPageNo(),
                                                (float) (signInfo.getX() / size.getWidth()),
                                                (float) (signInfo.getY() / size.getHeight()),
                                                DimenUtil.dip2px(8),
                                                Color.parseColor("#333333"),
                                                true);
                                        customText.setTag(signInfo.getTag());
                                        mPdfView.addCustomObject(customText);
                                        break;
                                    case 2: //图片
                                        PDFView.CustomBitmap customBitmap = new PDFView.CustomBitmap(
                                                signInfo.getBitmap(),
                                                signInfo.getPageNo(),
                                                (float) (signInfo.getX() / size.getWidth()),
                                                (float) (signInfo.getY() / size.getHeight()),
                                                true);
                                        customBitmap.setTag(signInfo.getTag());
                                        customBitmap.setSignetId(signInfo.getSignetId());
                                        mPdfView.addCustomObject(customBitmap);
                                        break;
                                }
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Example: a first page 1200 pixels wide gives mScale = 1200 / 595.32 ≈
                        // 2.016. Only page 0 is measured, and the result is used for every page at
                        // submit time.
                        try {
                            SizeF size = mPdfView.getPageSize(0);
                            // 595.32 is the A4 page width in PDF points
                            mScale = size.getWidth() / 595.32f;
                        } catch (Exception e) {
                            mScale = 2.017f;
                        }
                    }
                })
                .onError(new OnErrorListener() {
                    @Override
                    public void onError(Throwable t) {
                        toast("加载PDF异常:" + t.getMessage());
                        LogUtils.info("加载PDF异常:" + t.getMessage());
                    }
                }).load();

        // Set again on every load; it writes the drop position into the record with the same tag
        // in the current document.
        mPdfView.setOnCustomDragListener(new PDFView.OnCustomDragListener() {

            @Override
            public void onCustomDragStart(PDFView.ICustom custom) {
                //do nothing
            }

            @Override
            public void onCustomDragging(PDFView.ICustom custom, float x, float y) {
                //do nothing
            }

            @Override
            public void onCustomDragEnd(PDFView.ICustom custom, float x, float y) {
                try {
                    List<SignFiles.SignInfo> signInfoList = mSignFilesList.get(mPosition).getSignInfo();
                    for (SignFiles.SignInfo signInfo : signInfoList) {
                        // Every record whose tag matches is updated; tags are random UUIDs, so
                        // normally only one matches.
                        if (custom.getTag().equals(signInfo.getTag())) {
                            signInfo.setX(x);
                            signInfo.setY(y);
                        }
                    }
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_counter_preview;
    }

    private void removeCustomObject(PDFView.ICustom custom) {
        try {
            // Removes the object from the viewer first, then the first record with the same tag.
            mPdfView.removeCustomObject(custom);
            List<SignFiles.SignInfo> signInfoList = mSignFilesList.get(mPosition).getSignInfo();

            for (SignFiles.SignInfo signInfo : signInfoList) {
                if(custom.getTag().equals(signInfo.getTag())) {
                    signInfoList.remove(signInfo);
                    // Stops right after the removal, since continuing a for-each over a list just
                    // modified by remove would throw ConcurrentModificationException.
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addDynamicText(String text) {
        // New date text goes at the center (0.5, 0.5) of the current page, drawn at 8dp in dark
        // grey.
        PDFView.CustomText customText = new PDFView.CustomText(text,
                mPdfView.getCurrentPage(),
                0.5f,
                0.5f,
                DimenUtil.dip2px(8),
                Color.parseColor("#333333"),
                true);
        // The random UUID tag is the only link between this object and its record in
        // mSignFilesList.
        customText.setTag(UUID.randomUUID().toString());
        mPdfView.addCustomObject(customText);

        addSignFiles(customText);
    }

    private void addDynamicSign(String signetId, String imgData) {
        // Decodes the base64 image and places it at the center of the current page, carrying the
        // signet id.
        PDFView.CustomBitmap customBitmap = new PDFView.CustomBitmap(BitmapUtil.base642Bitmap(imgData)
                , mPdfView.getCurrentPage(),
                0.5f,
                0.5f, true);
        customBitmap.setTag(UUID.randomUUID().toString());
        customBitmap.setSignetId(signetId);
        mPdfView.addCustomObject(customBitmap);

        addSignFiles(customBitmap);
    }

    private void addSignFiles(PDFView.ICustom custom) {
        // Appends to the current tab's records, so objects must only be added while the viewer
        // shows that document.
        List<SignFiles.SignInfo> signInfoList = mSignFilesList.get(mPosition).getSignInfo();

        // Reads the object's absolute position and bounds from the viewer; these pixel values are
        // what the sign button later divides by mScale.
        PointF pointF = mPdfView.getCustomAbsolutePosition(custom);
        RectF rectF = mPdfView.getCustomAbsoluteBounds(custom);

        // fillType 1 marks text, whose content is the text itself; fillType 2 marks a bitmap,
        // whose content is its signet id and which also keeps its image for redrawing.
        signInfoList.add(SignFiles.SignInfo.builder()
                .tag((String) custom.getTag())
                .pageNo(custom.getPage())
                .width(rectF.width())
                .height(rectF.height())
                .x(pointF.x)
                .y(pointF.y)
                .fillType((custom instanceof PDFView.CustomText) ? (1) : (2))
                .fillContent((custom instanceof PDFView.CustomText) ? ((PDFView.CustomText) custom).getText() : ((PDFView.CustomBitmap) custom).getSignetId())
                .bitmap((custom instanceof PDFView.CustomBitmap) ? ((PDFView.CustomBitmap) custom).getBitmap() : null)
                .signetId((custom instanceof PDFView.CustomBitmap) ? ((PDFView.CustomBitmap) custom).getSignetId() : null)
                .build());
    }
}

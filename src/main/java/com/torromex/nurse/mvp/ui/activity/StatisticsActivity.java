/*
 * Shows a three-slice pie chart and three counters of to-sign, signed and discarded log entries,
 * loaded through StatisticsPresenter. initData first paints zeros with a placeholder chart, then
 * asks the presenter for real numbers. The presenter answers through getSummeryData, which on
 * success refills the counters and rebuilds the chart from the response body. Two buttons open
 * RecordActivity with different integer arguments.
 */
package com.torromex.nurse.mvp.ui.activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.view.View;
import android.widget.TextView;

import cn.com.torromex.base.MVPActivity;

import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieData;
import com.github.mikephil.charting.data.PieDataSet;
import com.github.mikephil.charting.data.PieEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.torromex.nurse.R;
import com.torromex.nurse.http.response.SummeryResponse;
import com.torromex.nurse.mvp.contract.IStatisticsContract;
import com.torromex.nurse.mvp.presenter.StatisticsPresenter;
import com.torromex.nurse.util.UiConfigUtil;
import com.yc.statusbar.bar.StateAppBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 统计
 */
public class StatisticsActivity extends MVPActivity<StatisticsPresenter> implements IStatisticsContract.IStatisticsView {

    private PieChart mPieChart;
    private TextView mTvToSign,mTvSigned,mTvInvalid;
    @Override
    protected void beforeSetView() {
        super.beforeSetView();
        // The presenter must exist before initData calls getSummeryData on it.
        mPresenter = new StatisticsPresenter(this);
    }

    @Override
    protected void initView() {
        StateAppBar.setStatusBarLightMode(this, Color.WHITE);
        setTitle("日志统计");

        mPieChart = findView(R.id.statistics_pie);
        mTvToSign = findView(R.id.statistics_tv_tosign);
        mTvSigned = findView(R.id.statistics_tv_signed);
        mTvInvalid = findView(R.id.statistics_tv_invalid);

        // The sign note is hidden or shown only from UiConfigUtil.isSignNote(), not from any
        // loaded data.
        findView(R.id.statistics_sign_note).setVisibility(UiConfigUtil.isSignNote()?View.VISIBLE:View.GONE);

        initPieChart();
    }

    @Override
    protected void initData() {
        // Needs the views bound in initView; it shows zeros and equal slices until the presenter's
        // answer arrives.
        setDefaultPieChart();
        mPresenter.getSummeryData();
    }

    @Override
    protected void setListener() {
        addBackListener();
        findView(R.id.statistics_btn_auth).setOnClickListener(v -> RecordActivity.start(mContext,1));
        findView(R.id.statistics_btn_h5_sign).setOnClickListener(v -> RecordActivity.start(mContext,2));
    }

    @Override
    public void getSummeryData(SummeryResponse response) {
        // On failure only a toast appears, so the zero placeholder from setDefaultPieChart stays
        // on screen.
        if(response.isSuccess()){
            mTvToSign.setText(String.valueOf(response.getBody().getToSign()));
            mTvSigned.setText(String.valueOf(response.getBody().getSigned()));
            mTvInvalid.setText(String.valueOf(response.getBody().getInvalid()));
            setPieChart(response);
        }else{
            toast(response.getResult_msg());
        }
    }

    private void initPieChart(){
        mPieChart.setDrawHoleEnabled(true);
        mPieChart.setHoleColor(Color.WHITE);
        mPieChart.setDrawCenterText(true);
        mPieChart.setCenterText("日志统计");
        mPieChart.setCenterTextSize(15);
        mPieChart.setCenterTextTypeface(Typeface.DEFAULT_BOLD);
        mPieChart.setCenterTextColor(Color.BLACK);
        mPieChart.setEntryLabelTextSize(12);
        mPieChart.getDescription().setEnabled(false);
        //drawEntryLabel
        mPieChart.setDrawEntryLabels(false);
        mPieChart.setRotationEnabled(true);
        mPieChart.getLegend().setEnabled(false);
        // A transparent circle radius of 0 removes the translucent ring around the 50% hole.
        mPieChart.setTransparentCircleRadius(0f);
        mPieChart.setHoleRadius(50f);
    }

    /**
     * Builds a fake response with all counts at 0 so the same setPieChart path draws the no-data
     * chart.
     */
    private void setDefaultPieChart(){
        SummeryResponse response = new SummeryResponse();
        SummeryResponse.SummeryNumber number = new SummeryResponse.SummeryNumber();
        number.setInvalid(0);
        number.setSigned(0);
        number.setToSign(0);
        response.setBody(number);

        mTvToSign.setText(String.valueOf(response.getBody().getToSign()));
        mTvSigned.setText(String.valueOf(response.getBody().getSigned()));
        mTvInvalid.setText(String.valueOf(response.getBody().getInvalid()));
        setPieChart(response);
    }

    public void setPieChart(SummeryResponse response) {
        // Any exception here, such as a null body, is printed and the chart keeps whatever it
        // showed before.
        try {
            int toSign = response.getBody().getToSign();
            int signed = response.getBody().getSigned();
            int invalid = response.getBody().getInvalid();
            // no data: draw equal slices, DIYFormatter then shows labels without counts
            if(toSign==0&&signed==0&&invalid==0){
                // PieEntry stores floats, so Integer.MAX_VALUE becomes 2147483648f; DIYFormatter
                // casts it back with (int), which saturates to Integer.MAX_VALUE and so matches
                // its check.
                toSign = Integer.MAX_VALUE;
                signed = Integer.MAX_VALUE;
                invalid = Integer.MAX_VALUE;
            }

            List<PieEntry> entries = new ArrayList<>();
            entries.add(new PieEntry(toSign, "待签署"));
            entries.add(new PieEntry(signed, "已签署"));
            entries.add(new PieEntry(invalid, "废弃"));

            PieDataSet dataSet = new PieDataSet(entries, "");

            List<Integer> colorList = new ArrayList<>();

            // Colors pair by index with the entries above: first to-sign, then signed, then
            // discarded.
            colorList.add(Color.parseColor("#FE9131"));
            colorList.add(Color.parseColor("#17CB8E"));
            colorList.add(Color.parseColor("#FD647D"));

            dataSet.setColors(colorList);

            dataSet.setSliceSpace(2f);
            dataSet.setSelectionShift(5f);

            PieData data = new PieData(dataSet);
            data.setDrawValues(true);
            data.setValueTextColor(Color.BLACK);
            data.setValueTextSize(12f);
            data.setValueTypeface(Typeface.DEFAULT);
            data.setValueFormatter(new DIYFormatter());

            dataSet.setValueLineColor(Color.BLACK);

            dataSet.setValueLineWidth(1.5f);
            // Values are drawn outside the slices, joined by the value lines styled just above.
            dataSet.setYValuePosition(PieDataSet.ValuePosition.OUTSIDE_SLICE);

            mPieChart.setData(data);
            mPieChart.invalidate();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected int setResouceLayoutId() {
        return R.layout.activity_statistics;
    }

    /**
     * Builds each slice label from the entry itself rather than from the value parameter: with
     * counts 3, 5 and 0 the first label reads as its label text followed by "(3)".
     */
    static class DIYFormatter extends ValueFormatter{
        @Override
        public String getPieLabel(float value, PieEntry pieEntry) {

            if((int)pieEntry.getValue()==Integer.MAX_VALUE){
                return pieEntry.getLabel();
            }else{
                return pieEntry.getLabel()+"("+(int)pieEntry.getValue()+")";
            }
        }

    }
}

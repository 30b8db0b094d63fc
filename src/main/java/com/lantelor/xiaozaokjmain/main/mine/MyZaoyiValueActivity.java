/*
 * Shows the user's score summary and a monthly line chart. onCreate sets the layout, binds views
 * in initViews and then requests the score list in loadData. On success, the response data is
 * parsed into a ZaoyiScoreInfo and refreshViews copies its totals, percentages and months into the
 * views. A failure only shows a toast with the failure message, and the back button finishes the
 * activity.
 */
package com.lantelor.xiaozaokjmain.main.mine;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.hzqszx.ddyk.R;
import com.lantelor.xiaozaokjmain.api.score.dto.ZaoyiScoreInfo;
import com.lantelor.xiaozaokjmain.network.ApiFactory;
import com.lantelor.xiaozaokjmain.network.callback.FailureInfo;
import com.lantelor.xiaozaokjmain.network.callback.ResultCallback;
import com.lantelor.xiaozaokjmain.net.response.ApiResponse;
import com.lantelor.xiaozaokjmain.json.JsonUtils;
import com.lantelor.xiaozaokjmain.systemui.StatusBarUtil;
import com.lantelor.xiaozaokjmain.util2.ViewOffsetHelper;
import com.lantelor.xiaozaokjmain.widget.chart.LineChart;

import java.util.List;

public class MyZaoyiValueActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Alias of this, used inside the anonymous network callback, where this would refer to the
     * callback.
     */
    private MyZaoyiValueActivity activity;
    private TextView totalPointsView;
    private TextView monthValueView;
    private TextView beatAllPercentView;
    private TextView beatCompanyPercentView;
    private LineChart lineChart;

    private ZaoyiScoreInfo zaoyiValue;

    private void refreshViews() {
        // Nothing is shown until a parse gives a non-null result.
        if (zaoyiValue == null) {
            return;
        }

        StatusBarUtil.setStatusBarTextMode(activity, false);
        totalPointsView.setText(String.valueOf(zaoyiValue.getZaoyiScoreTotal()));
        // The month score is placed between two fixed pieces of text.
        String monthValue = "\u672c\u6708\u5df2\u83b7\u5f97" + zaoyiValue.getMonthZaoyiScore() + "\u5206";
        monthValueView.setText(monthValue);
        beatAllPercentView.setText(zaoyiValue.getBeatAllPercent());
        beatCompanyPercentView.setText(zaoyiValue.getBeatCompanyPercent());

        List<ZaoyiScoreInfo.MonthScore> months = zaoyiValue.getList();
        // A null or empty month list resets the chart instead of keeping old points. Otherwise
        // each month becomes one entry, in the list's order, built from its score and then its
        // month.
        if (months == null || months.size() == 0) {
            lineChart.reset();
        } else {
            LineChart.ChartEntry[] chartEntries = new LineChart.ChartEntry[months.size()];
            for (int i = 0; i < months.size(); i++) {
                ZaoyiScoreInfo.MonthScore monthScore = months.get(i);
                LineChart.ChartEntry entry = new LineChart.ChartEntry(monthScore.getZaoyiScore(), monthScore.getMonth());
                chartEntries[i] = entry;
            }
            lineChart.setValues(chartEntries);
        }

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.back:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Set before initViews and loadData, which both use it.
        this.activity = this;
        setContentView(R.layout.activity_my_zaoyi_value);
        initViews();
        // Runs after initViews so that the callback finds every view already bound.
        loadData();
    }

    private void loadData() {
        ApiFactory.getScoreApi().requestScoreList(new ResultCallback() {
            @Override
            public void onFailure(Bundle args, FailureInfo failureInfo) {
                Toast.makeText(activity, failureInfo.getFailMessage(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Bundle args, ApiResponse response) {
                zaoyiValue = JsonUtils.fromJson(response.getData(), ZaoyiScoreInfo.class);
                refreshViews();
            }
        });
    }

    private void initViews() {
        StatusBarUtil.setStatusBarTextMode(activity, false);
        findViewById(R.id.back).setOnClickListener(this);

        // 247 dp converted to pixels, so density 3.0 gives 741. The status bar height is added so
        // the top layout keeps that height below the status bar, for example 741 + 72 = 813.
        int baseHeight = (int) (getResources().getDisplayMetrics().density * 247);

        int statusBarHeight = StatusBarUtil.getStatusBarHeight(activity);

        ViewOffsetHelper
                .of(findViewById(R.id.layoutTop))
                .height(baseHeight + statusBarHeight)
                .apply();

        totalPointsView = findViewById(R.id.txtMemberPoints);
        monthValueView = findViewById(R.id.txtMonthZaoyiValue);
        beatAllPercentView = findViewById(R.id.txtPercentOfBeatByAllUser);
        beatCompanyPercentView = findViewById(R.id.txtPercentOfBeatByAllCompanyUser);

        lineChart = findViewById(R.id.lineChart);
        // The chart starts empty until data arrives.
        lineChart.reset();
    }

}

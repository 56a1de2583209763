/*
 * Shows a graph screen for one account, drawing either an income/expense bar chart per period or a
 * daily balance line onto a TextureView over a chosen date range. updateVisibility wires the views
 * and, on first creation, picks the first account with transaction history and starts loading its
 * transactions. onRefreshData then syncs the dropdown, mode and range buttons, creates the charts
 * once and draws. Each draw builds its chart data from per-day totals that fillDailyTotals
 * computes from the posted transactions in the account's repository pager. A range change reloads
 * transactions only when the new range reaches earlier than the pager's start date, and a tap on
 * the chart opens the account screen for the matching period through a deep link.
 */
package com.cylavel.mfm.graph;

import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.SurfaceTexture;
import android.view.MotionEvent;
import android.view.TextureView;
import android.view.View;
import android.widget.TextView;

import com.cylavel.common.android.AndroidUtils;
import com.cylavel.common.android.ResourceUtils;
import com.cylavel.common.android.ViewScope;
import com.cylavel.common.android.context.ActivityContext;
import com.cylavel.common.system.RecordManaged;
import com.cylavel.mfm.MfmApp;
import com.cylavel.mfm.Screen;
import com.cylavel.mfm.UiRegionRegistry;
import com.cylavel.mfm.ViewAnalytics;
import com.cylavel.mfm.accounts.AccountsService;
import com.cylavel.mfm.accounts.TransactionPager;
import com.cylavel.mfm.accounts.json.Account;
import com.cylavel.mfm.accounts.json.Status;
import com.cylavel.mfm.accounts.json.Transaction;
import com.cylavel.mfm.ui.MfmActivity;
import com.cylavel.mfm.ui.StatusDialogTask;
import com.cylavel.mfm.ui.ViewListeners;
import com.cylavel.mfm.ui.dropdown.DefaultItemRenderer;
import com.cylavel.mfm.ui.dropdown.Dropdown;
import com.cylavel.mfm.util.JavaScriptAccountFormatter;
import com.cylavel.ofxclmobile.R;
import org.apache.commons.lang3.StringUtils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;
import javax.inject.Inject;

import org.joda.time.Days;
import org.joda.time.LocalDate;

import roboguice.inject.InjectView;

public class GraphActivity extends MfmActivity implements TextureView.SurfaceTextureListener {
    /**
     * Upper bound on days of per-day totals; fillDailyTotals keeps MAX_DAYS + 1 slots so that
     * today and the one-year range, twelve whole months back plus the current month, both fit.
     */
    private static final int MAX_DAYS = 366 + 31;

    private enum GraphMode {
        BALANCE, EXPENSE
    }

    @Inject
    private AccountsService accountsRepository;

    @InjectView(R.id.FormExpense)
    private TextView expenseButton;

    @InjectView(R.id.FormBalance)
    private TextView balanceButton;

    @InjectView(R.id.graphAcctDropdown)
    private Dropdown<Account> accountDropdown;

    @InjectView(R.id.FormGraphSurface)
    private TextureView graphSurface;

    @RecordManaged
    private Account selectedAccount;

    /**
     * Set by createCharts so the two chart objects are built only once per activity instance.
     */
    private boolean initialized;
    private LineGraph balanceChart;
    private BarGraph expenseChart;
    /**
     * Gates drawChart: while false, drawChart returns without drawing. It starts false, so the
     * setMode and selectRange calls in onRefreshData that run before createCharts draw nothing and
     * never touch the still-null charts; createCharts sets it, and drawChart sets it back to true
     * after each draw.
     */
    private boolean chartDirty;

    @RecordManaged
    private GraphMode graphMode = GraphMode.EXPENSE;

    /**
     * Defaults to the three-month range; the view id doubles as the range key in getRangeMonths,
     * onChartTapped and both chart builders.
     */
    @RecordManaged
    private int selectedRangeId = R.id.ButtonGraph3Months;
    /**
     * Filled in updateVisibility in the order 7 days, 30 days, 3 months, 6 months, 1 year;
     * selectRange compares each button's id with the chosen range to style it.
     */
    private final TextView[] rangeButtons=new TextView[5];

    public GraphActivity() {
        super(UiRegionRegistry.graphRegion, new MfmActivity.Options().setAppBarVisible(true));
    }

    @Override
    protected void updateVisibility() {
        setContentView(R.layout.graph_activity);
        setTitle(R.string.titleGraphs);

        accountDropdown.setOnSelectionChangedListener(this::onAccountSelected);
        accountDropdown.setAdjusterClass(AccountLabelAdapter.class);

        graphSurface.setSurfaceTextureListener(this);
        graphSurface.setOnTouchListener(this::onGraphTouch);

        ViewListeners.setOnClickListener(expenseButton, this::selectExpenseMode);
        ViewListeners.setOnClickListener(balanceButton, this::selectBalanceMode);

        rangeButtons[0]=findTextView(R.id.ButtonGraph7Days);
        rangeButtons[1]=findTextView(R.id.ButtonGraph30Days);
        rangeButtons[2]=findTextView(R.id.ButtonGraph3Months);
        rangeButtons[3]=findTextView(R.id.ButtonGraph6Months);
        rangeButtons[4]=findTextView(R.id.ButtonGraph1Year);

        ViewListeners.setOnClickListeners(this::selectClickedRange, rangeButtons);

        // Only on first creation: with no account that supports transaction history, the screen
        // shows a message dialog with AndroidUtils.finishRunnable and returns before anything
        // loads; otherwise the first such account is selected and its transactions start loading
        // for the current range's month count.
        if (isFirstCreate()) {
            List<Account> graphAccounts = getGraphAccounts();

            if (graphAccounts.isEmpty()) {
                MfmApp.showDialog(ResourceUtils.getString(R.string.msgGraphNoAccounts), AndroidUtils.finishRunnable);
                return;
            }

            selectedAccount = graphAccounts.get(0);
            loadTransactions(selectedAccount, getRangeMonths());
        }
    }

    private void onAccountSelected(Account selected) {
        selectAccount(selected);
        ViewAnalytics.trackAccountSelection(selected);
    }

    private boolean onGraphTouch(View v, MotionEvent event) {
        onChartTapped(event.getX());
        return false;     // Allow the motion to reach the TextureView
    }

    private void selectExpenseMode() {
        setMode(GraphMode.EXPENSE);
    }

    private void selectBalanceMode() {
        setMode(GraphMode.BALANCE);
    }

    /**
     * Ignored until an account is selected, because selectRange reads selectedAccount.id when the
     * range changes. The range id is read from ViewScope.getCurrentView().
     */
    private void selectClickedRange() {
        if (selectedAccount == null) {
            return;
        }
        selectRange(ViewScope.getCurrentView().getId());
    }

    @Override
    protected void onRefreshData() {
        List<Account> graphAccounts = getGraphAccounts();

        accountDropdown.setItems(graphAccounts);

        // Replaces the held account with the repository's account of the same id, so the dropdown
        // selects an item from the list just set; skipped while nothing is selected.
        if (selectedAccount != null) {
            selectedAccount = accountsRepository.getAccount(selectedAccount.id);
            accountDropdown.setSelectedItem(selectedAccount);
        }

        // With the current mode and range passed back in, these calls only restyle the buttons,
        // because both methods redraw or reload only when the value changes.
        setMode(graphMode);
        selectRange(selectedRangeId);
        // Charts are created once here, before the first draw attempt by drawChart.
        createCharts();
        drawChart();
    }

    /**
     * Maps the x coordinate of a tap to a calendar month and opens that month's transactions. The
     * plot width is split into months + 1 equal slots (4, 7 or 13), with the rightmost slot being
     * the current month. For a 3-month range, a tap 60% across gives slot (int)(0.6 × 4) = 2, so
     * daysBack = 4 − 2 − 1 = 1 and the opened range runs from the first to the last day of last
     * month. A tap outside the bounds, or one made before any bounds exist, does nothing.
     */
    private void onChartTapped(float x) {
        if (selectedAccount==null) {
            return;
        }

        // Bounds are read from static fields of LineGraph and BarGraph, matching the chart of the
        // current mode.
        GraphPainter.Bounds plotBounds;
        if (graphMode==GraphMode.BALANCE){
            plotBounds=LineGraph.lastBounds;
        } else {
            plotBounds=BarGraph.plotBounds;
        }

        // In the 7-day and 30-day modes the last 30 days are opened instead of the tapped bar
        if (selectedRangeId==R.id.ButtonGraph7Days||selectedRangeId==R.id.ButtonGraph30Days) {
            // 2592000000 ms is 30 days of 86400000 ms, and the end is one day ahead, so the span
            // runs from 30 days ago to tomorrow.
            long ts0 = System.currentTimeMillis();
            trackRange(new LocalDate(ts0-2592000000L),new LocalDate(ts0+86400000L));
            return;
        }

        if (plotBounds!=null && x>=plotBounds.left && x<=plotBounds.getRight()) {
            int days;
            if (selectedRangeId==R.id.ButtonGraph3Months) {
                days=4;
            } else if (selectedRangeId==R.id.ButtonGraph6Months) {
                days=7;
            } else {
                days=13;
            }

            int dm=(int)((x - plotBounds.left) / plotBounds.width * days);
            int daysBack=days-dm-1;

            LocalDate dn=new LocalDate().withDayOfMonth(1).minusMonths(daysBack);
            trackRange(dn, dn.plusMonths(1).minusDays(1));
        }
    }

    /**
     * Opens the account screen through deepLinkHelper with a URI on host open that carries the
     * screen name, the selected account id and both dates; LocalDate.toString gives ISO
     * yyyy-MM-dd. Requires selectedAccount to be set.
     */
    private void trackRange(@Nonnull LocalDate d0, @Nonnull LocalDate d1) {
        deepLinkHelper.navigateToUri(
                org.springframework.web.util.UriComponentsBuilder.newInstance().host("open").
                        queryParam("screen", UiRegionRegistry.accountRootTertiaryRegion.name).
                        queryParam(Screen.ParamKeys.accountId,selectedAccount.id).
                        queryParam(Screen.ParamKeys.startDate,d0.toString()).
                        queryParam(Screen.ParamKeys.endDate,d1.toString()).build());
    }

    /**
     * Keeps accounts that have transaction history and are not marked for cross-account transfer
     * only, in repository order, so index 0 is the default pick in updateVisibility.
     */
    private List<Account> getGraphAccounts() {
        List<Account> graphAccounts = new ArrayList<>();
        for (Account account : accountsRepository.accounts) {
            if (account.isTransactionsHistorySupported && !account.isForCrossAccountTransferOnly) {
                graphAccounts.add(account);
            }
        }
        return graphAccounts;
    }

    /**
     * Button styles are reapplied on every call, but the chart is redrawn only when the mode
     * actually changes.
     */
    private void setMode(GraphMode graphMode) {
        styleButton(expenseButton, graphMode == GraphMode.EXPENSE);
        styleButton(balanceButton, graphMode == GraphMode.BALANCE);
        if (this.graphMode != graphMode) {
            this.graphMode = graphMode;
            drawChart();
        }
    }

    /**
     * Restyles all five range buttons, then acts only on a real change. If today minus the new
     * month count falls before the pager's start date, transactions are reloaded; otherwise the
     * chart is just redrawn. For example, on 15 May with data loaded from 1 February, switching to
     * 6 months gives 15 November, which is earlier, so a reload runs; switching back to 3 months
     * gives 15 February, so only a redraw runs.
     */
    private void selectRange(int rangeId) {
        for (TextView rangeButton : rangeButtons) {
            styleButton(rangeButton,rangeButton.getId()==rangeId);
        }

        if (selectedRangeId != rangeId) {
            this.selectedRangeId = rangeId;
            if (new LocalDate().minusMonths(getRangeMonths()).isBefore(accountsRepository.getAccountTransactionsTask(selectedAccount.id).startDate)) {
                loadTransactions(selectedAccount, getRangeMonths());
            } else {
                drawChart();
            }
        }
    }

    private static void styleButton(TextView button, boolean selected) {
        button.setTextColor(ResourceUtils.getColor(selected ? R.color.activeButtonText : R.color.inactiveButtonText));
        button.setBackgroundColor(ResourceUtils.getColor(selected ? R.color.activeButton : R.color.inactiveButton));
    }

    /**
     * Static, so the anonymous task holds only the account and month count and no reference to the
     * activity. The pager's dates are set on the main thread through callOnMainThread, running
     * from the first of the month that many months back until today. Its initial load then runs in
     * doInBackground, and completion schedules an ActivityContext flush. For 7-day and 30-day
     * ranges getRangeMonths yields 3, so three months are still loaded.
     */
    private static void loadTransactions(final Account account, final int months) {
        new StatusDialogTask(){
            @Inject
            AccountsService accountsService;

            @Override
            protected void doInBackground() {
                // The pager is prepared on the main thread, its initial load runs here
                ((TransactionPager) AndroidUtils.callOnMainThread(()->fetchPager(account,months))).initialLoader.load();
            }

            // The days parameter receives the month count given to loadTransactions.
            private TransactionPager fetchPager(Account account, int days) {
                TransactionPager pager=accountsService.getAccountTransactionsTask(account.id);
                pager.startDate=new LocalDate().withDayOfMonth(1).minusMonths(days);
                pager.endDate=new LocalDate();
                return pager;
            }

            @Override
            protected void onComplete() {
                ActivityContext.scheduleFlush();
            }
        }.setAnalytics("GRAPHS","LOADGRAPHS").start();
    }

    private void createCharts() {
        if (initialized)
            return;

        initialized = true;
        balanceChart = new LineGraph(this);
        LineGraph.setPadding(2);
        balanceChart.setTitle(ResourceUtils.getString(R.string.labelAmountAxis));

        expenseChart = new BarGraph(this);
        expenseChart.setGap(2);
        expenseChart.setTitle(ResourceUtils.getString(R.string.labelAmountAxis));

        // Marks the charts as drawable so the drawChart call that follows in onRefreshData paints
        // them.
        chartDirty = true;
    }

    /**
     * Ignores null and a re-selection of the same instance. A new account marks the chart for
     * drawing and starts loading its transactions; no redraw happens here.
     */
    private void selectAccount(Account account) {
        if (selectedAccount != account && account != null) {
            selectedAccount = account;
            chartDirty = true;
            loadTransactions(account, getRangeMonths());
        }
    }

    /**
     * Rebuilds the data for the current mode from the loaded transactions, attaches the chart to a
     * canvas sized to the view's drawing rect, draws it and posts the canvas. lockCanvas returns
     * null while the surface is not available; then nothing is drawn, and
     * onSurfaceTextureAvailable calls this method again once the surface exists.
     */
    private void drawChart() {
        if (!chartDirty) {
            return;
        }
        // Cleared while drawing and set again at the end, so once the charts exist every later
        // call redraws.
        chartDirty = false;

        if (graphMode == GraphMode.BALANCE) {
            BalanceChartData balChart = buildBalanceChartData();
            balanceChart.setRow(0, balChart.balances, "");
            balanceChart.setXTicks(balChart.positions, balChart.labels);

            Rect dprect = new Rect();
            graphSurface.getDrawingRect(dprect);
            Canvas canvas = graphSurface.lockCanvas(null);
            if (canvas != null) {
                balanceChart.attach(canvas, new GraphPainter.Bounds(dprect.left, dprect.top, dprect.width(), dprect.height()));
                balanceChart.draw();
                graphSurface.unlockCanvasAndPost(canvas);
            }
        } else if (graphMode == GraphMode.EXPENSE) {
            ExpenseChartData expChart = buildExpenseChartData();

            expenseChart.setRow(0, expChart.incomes, ResourceUtils.getString(R.string.labelIncomeRowName));
            expenseChart.setRow(1, expChart.expenses, ResourceUtils.getString(R.string.labelExpenseRowName));
            expenseChart.setCategories(expChart.labels);

            Rect dprect = new Rect();
            graphSurface.getDrawingRect(dprect);
            Canvas canvas = graphSurface.lockCanvas(null);
            if (canvas != null) {
                expenseChart.attach(canvas, new GraphPainter.Bounds(dprect.left, dprect.top, dprect.width(), dprect.height()));
                expenseChart.draw();
                graphSurface.unlockCanvasAndPost(canvas);
            }
        }

        chartDirty = true;
    }

    /**
     * Builds daily balances along with x-axis tick positions, counted in days from the range
     * start, and their labels. Month ranges start on the first of the month getRangeMonths back
     * and place a tick on each first of the month up to now, labelled M/yy. The 7-day range ticks
     * every day. Any other range starts 29 days back with weekly ticks, labelled M/d.
     */
    private BalanceChartData buildBalanceChartData() {
        BalanceChartData result = new BalanceChartData();

        long nowMs = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        List<Long> markers = new ArrayList<>();

        long startMs;
        String fmt = "M/d";
        switch (selectedRangeId) {
            case R.id.ButtonGraph1Year:
            case R.id.ButtonGraph3Months:
            case R.id.ButtonGraph6Months:
                calendar.setTime(new Date(nowMs));
                // Calendar is lenient by default, so a negative month rolls into the previous
                // year: from March, subtracting 6 gives September of last year.
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - getRangeMonths());
                calendar.set(Calendar.DAY_OF_MONTH, 1);

                startMs = calendar.getTime().getTime();
                long markerMs;
                if (calendar.get(Calendar.DAY_OF_MONTH) == 1) {
                    markerMs = startMs;
                } else {
                    calendar.set(Calendar.DAY_OF_MONTH, 1);
                    calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                    markerMs = calendar.getTime().getTime();
                }
                calendar.setTime(new Date(markerMs));

                while (markerMs <= nowMs) {
                    markers.add(markerMs);

                    calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                    markerMs = calendar.getTime().getTime();
                }

                fmt = "M/yy";
                break;

            case R.id.ButtonGraph7Days:
                // 518400000 ms is six days, so seven daily markers run from six days ago to now.
                startMs = nowMs - 518400000L;
                markerMs = startMs;
                while (markerMs <= nowMs) {
                    markers.add(markerMs);
                    markerMs += 86400000L;
                }
                break;

            default:
                // 2505600000 ms is 29 days, which gives a 30-day window that includes today.
                startMs = nowMs - 2505600000L;

                calendar.setTime(new Date(startMs));
                int dow = calendar.get(Calendar.DAY_OF_WEEK);
                markerMs = startMs;

                // Unless the start falls on Calendar.SATURDAY, the first weekly marker moves
                // forward by 6 − dow days; a Monday start (dow 2) moves it 4 days.
                if (dow != Calendar.SATURDAY)
                    markerMs += (6 - dow) * 86400000L;

                while (markerMs <= nowMs) {
                    markers.add(markerMs);
                    markerMs += 604800000L;
                }
        }

        result.positions = new int[markers.size()];
        result.labels = new String[markers.size()];

        SimpleDateFormat sdf = new SimpleDateFormat(fmt, Locale.US);
        for (int j = 0; j < markers.size(); ++j) {
            long ms = markers.get(j);
            // Positions are whole days since startMs; for a range starting 1 February, the 1 March
            // marker lands at 28 in a non-leap year.
            result.positions[j] = (int) ((ms - startMs) / 86400000L);
            result.labels[j] = sdf.format(ms);
        }

        if (selectedAccount != null) {
            // Number of days from the range start up to today inclusive, capped so it does
            // not exceed MAX_DAYS + 1.
            int days = (int) ((nowMs - startMs) / 86400000L) + 1;
            if (days > MAX_DAYS + 1) {
                days = MAX_DAYS + 1;
            }

            result.balances = new double[days];
            fillDailyTotals(selectedAccount, result.balances, null, null);
        }

        return result;
    }

    /**
     * Builds income and expense sums per bucket, with one label per bucket. Month ranges have one
     * bucket per month, from the first of the month getRangeMonths back through the current month,
     * so 3 months gives 4 buckets. The 7-day range has seven daily buckets, and any other range
     * starts 29 days back with weekly buckets.
     */
    private ExpenseChartData buildExpenseChartData() {
        ExpenseChartData result = new ExpenseChartData();

        long nowMs = System.currentTimeMillis();
        Calendar calendar = Calendar.getInstance();
        List<Long> markers = new ArrayList<>();

        long markerMs, startMs;
        long[] monthMs;
        switch (selectedRangeId) {
            case R.id.ButtonGraph1Year:
            case R.id.ButtonGraph3Months:
            case R.id.ButtonGraph6Months:
                calendar.setTime(new Date(nowMs));
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) - getRangeMonths());
                calendar.set(Calendar.DAY_OF_MONTH, 1);

                startMs = calendar.getTime().getTime();
                markers.add(startMs);
                calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                markerMs = calendar.getTime().getTime();

                while (markerMs <= nowMs) {
                    markers.add(markerMs);

                    calendar.set(Calendar.MONTH, calendar.get(Calendar.MONTH) + 1);
                    markerMs = calendar.getTime().getTime();
                }

                monthMs = new long[markers.size()];
                result.labels = new String[markers.size()];

                SimpleDateFormat sdf = new SimpleDateFormat("M/yy", Locale.US);
                for (int j = 0; j < monthMs.length; ++j) {
                    monthMs[j] = markers.get(j);
                    result.labels[j] = sdf.format(monthMs[j]);
                }
                break;

            case R.id.ButtonGraph7Days:
                startMs = nowMs - 518400000L;
                markerMs = startMs;

                monthMs = new long[7];
                result.labels = new String[7];

                sdf = new SimpleDateFormat("M/d", Locale.US);
                for (int j = 0; j < monthMs.length; ++j) {
                    monthMs[j] = markerMs;
                    result.labels[j] = sdf.format(markerMs);
                    markerMs += 86400000L;
                }
                break;

            default:
                startMs = nowMs - 2505600000L;

                calendar.setTime(new Date(startMs));
                int dow = calendar.get(Calendar.DAY_OF_WEEK);
                // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so the first marker lies dow +
                // 1 days before startMs; a Wednesday start (dow 4) puts it 5 days earlier.
                markerMs = (-dow - 1) * 86400000L + startMs;

                while (markerMs <= nowMs) {
                    markers.add(markerMs);
                    markerMs += 604800000L;
                }

                monthMs = new long[markers.size()];
                result.labels = new String[markers.size()];

                // Bucket 0 begins at startMs instead of at the first weekly marker. Each label
                // shows the date on which the following bucket begins, and the last label shows
                // today.
                monthMs[0] = startMs;
                sdf = new SimpleDateFormat("M/d", Locale.US);
                for (int j = 1; j < monthMs.length; ++j) {
                    monthMs[j] = markers.get(j);
                    result.labels[j - 1] = sdf.format(monthMs[j]);
                }

                result.labels[result.labels.length - 1] = sdf.format(nowMs);
        }

        result.incomes = new double[result.labels.length];
        result.expenses = new double[result.labels.length];

        for (int j = 0; j < result.incomes.length; ++j) {
            result.incomes[j] = 0;
            result.expenses[j] = 0;
        }

        if (selectedAccount != null) {
            int days = (int) ((nowMs - startMs) / 86400000L) + 1;
            // A one-year range spans twelve months plus the days of the current month, so the day
            // count is capped at MAX_DAYS.
            if (days > MAX_DAYS) {
                days = MAX_DAYS;
            }

            double[] incomes = new double[days];
            double[] expenses = new double[days];

            fillDailyTotals(selectedAccount, null, incomes, expenses);

            // Walks back from today one day at a time. markIdx only moves down, to the last bucket
            // whose start is at or before that day, and days older than the first bucket start
            // fall into bucket 0. incomes[days - 1 - j] is the total for j days ago, because
            // fillDailyTotals ends each array at today.
            int markIdx = monthMs.length - 1;
            for (int j = 0; j < days; ++j) {
                long dayMs = nowMs - j * 86400000L;
                while (markIdx > 0 && monthMs[markIdx] > dayMs) {
                    markIdx--;
                }

                result.incomes[markIdx] += incomes[days - 1 - j];
                result.expenses[markIdx] += expenses[days - 1 - j];
            }
        }

        return result;
    }

    /**
     * The 7-day and 30-day ids fall through to the default and yield 3.
     */
    private int getRangeMonths() {
        switch (selectedRangeId) {
            case R.id.ButtonGraph6Months:
                return 6;

            case R.id.ButtonGraph1Year:
                return 12;

            case R.id.ButtonGraph3Months:
            default:
                return 3;
        }
    }

    /**
     * Spreads the account's posted transactions into per-day totals; in the work arrays, index
     * MAX_DAYS is today and index 0 is MAX_DAYS days ago. Non-negative amounts count as income and
     * negative ones as expense by absolute value. Until the pager's initial load has finished, the
     * method returns and leaves the caller's arrays as they are, which is all zero as the builders
     * create them. Each non-null output is filled so that its last element is today.
     */
    private void fillDailyTotals(Account account, @Nullable double[] balances, @Nullable double[] incomes, @Nullable double[] expenses) {
        TransactionPager pager=accountsRepository.getAccountTransactionsTask(account.id);
        if (!pager.initialLoader.isFinished()) {
            return;
        }

        LocalDate today=new LocalDate();
        double[] srcIncomes = new double[MAX_DAYS + 1];
        double[] srcExpenses = new double[MAX_DAYS + 1];

        for (Transaction t : pager.transactions) {
            if(t.status!=Status.POSTED){
                continue;
            }
            // Future-dated transactions (negative day count) and those more than MAX_DAYS days
            // back are skipped. Amounts are parsed as double, so a non-numeric amount throws
            // NumberFormatException.
            int days=Days.daysBetween(t.date,today).getDays();
            if (days<0) {
                continue;
            }

            double amount = Double.parseDouble(t.amount);
            if (amount >= 0 && (MAX_DAYS + 1) > days) {
                srcIncomes[MAX_DAYS - days] += amount;
            }
            if (amount < 0 && (MAX_DAYS + 1) > days) {
                srcExpenses[MAX_DAYS - days] -= amount;
            }
        }

        if (balances != null) {
            // Walks backward from the current default balance: the balance at the end of the
            // earlier day is the later day's balance minus that day's income plus its expense. For
            // j = 1, k is MAX_DAYS (today), so with a balance of 100 now, 30 in and 10 out today,
            // yesterday ends at 80.
            balances[balances.length-1] = account.getDefaultBalance().doubleValue();

            for (int j = 1; j < balances.length; ++j) {
                int k = MAX_DAYS + 1 - j;
                balances[balances.length-j-1] = balances[balances.length-j] - srcIncomes[k] + srcExpenses[k];
            }
        }

        if (incomes != null) {
            // Copies the newest incomes.length days, ending at today, to the start of the output;
            // for a 7-element array that is work indices 391 to 397.
            System.arraycopy(srcIncomes, Math.max(MAX_DAYS + 1 - incomes.length, 0),incomes, Math.max(0, incomes.length - (MAX_DAYS + 1)), Math.min(incomes.length, MAX_DAYS + 1));
        }

        if (expenses != null) {
            System.arraycopy(srcExpenses,Math.max(MAX_DAYS + 1 - expenses.length, 0), expenses, Math.max(0, expenses.length - (MAX_DAYS + 1)), Math.min(expenses.length, MAX_DAYS + 1));
        }
    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surfaceTexture, int i, int i1) {
        drawChart();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surfaceTexture, int i, int i1) {

    }

    /**
     * Returning false tells TextureView not to release the SurfaceTexture itself after this
     * callback.
     */
    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surfaceTexture) {
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surfaceTexture) {

    }

    private static class BalanceChartData {
        double[] balances = null;
        int[] positions = null;
        String[] labels = null;
    }

    private static class ExpenseChartData {
        double[] incomes = null;
        double[] expenses = null;
        String[] labels = null;
    }

    /**
     * Shows the account's selection name, rendered from HTML, with empty secondary text when a
     * selection name exists; otherwise shows the formatted title with the formatted balance as
     * secondary text.
     */
    private static class AccountLabelAdapter extends DefaultItemRenderer<Account> {
        @Override
        public CharSequence toText(Account item) {
            return StringUtils.isEmpty(item.selectionName)
                    ? JavaScriptAccountFormatter.formatTitle(item) : AndroidUtils.fromHtml(item.selectionName);
        }

        @Override
        public CharSequence secondaryTextOrNull(Account item) {
            return StringUtils.isEmpty(item.selectionName) ? JavaScriptAccountFormatter.formatBalance(item) : "";
        }
    }
}

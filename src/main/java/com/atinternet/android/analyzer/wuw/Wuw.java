/*
 * Lets the user choose a site, a metric, a period type (day, week, month, quarter or year) and one
 * period of that type, then saves the choice to the "analyzer" preferences and opens the next
 * analyzer screen. Starting values come from the intent extras and from site and metric lists
 * already saved in preferences. onCreate builds the quarter tables and sends one page tag, then
 * initUI wires the spinners, the period button and the real-time toggle in the order their shared
 * fields need. Most choices pass through changeDate, which sets _currentDate, the picker fields
 * and the quarter limits, then recomputes _newStartDate and _newEndDate for the current type.
 * updateDisplay clamps the date between _limitDate and today and relabels the period button. Each
 * period type opens its own managed dialog, ids 0 to 4, whose list is built once and rechecked
 * from _currentDate each time it is shown.
 */
package com.atinternet.android.analyzer.wuw;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.atinternet.android.R;
import com.atinternet.android.analyzer.Analyzer;
import com.atinternet.android.analyzer.AnalyzerActivity;
import com.atinternet.android.analyzer.AnalyzerDetail;
import com.atinternet.android.data.MonthWrapper;
import com.atinternet.android.data.QuarterWrapper;
import com.atinternet.android.data.WeekWrapper;
import com.atinternet.android.home.ATLogin;
import com.atinternet.tag.ATParams;
import com.atinternet.tag.ATTag;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Vector;

public class Wuw extends AnalyzerActivity {

	/**
	 * Tag object created in onCreate; being static and public, it holds whatever the most recent
	 * onCreate of this class stored.
	 */
	public static ATTag attag = null;

	/**
	 * Set when the user picks a site at a position other than the one first selected; written to
	 * preferences on submit and then cleared.
	 */
	private boolean _newSite;

	private Spinner _spinnerSites;
	private Spinner _spinnerTypesPeriods;
	private Button _bntPeriod;
	private Spinner _spinnerMetrics;

	/**
	 * Display names for the metric spinner; _metricsId holds the matching id at the same index.
	 */
	private Vector<String> _metricItems;

	/**
	 * _siteItems and _sitesId are parallel lists filled in one loop, so a spinner position indexes
	 * both.
	 */
	private Vector<String> _siteItems;
	private Vector<String> _sitesId;
	private Vector<String> _metricsId;

	/**
	 * Index of the preference entry whose id equals the incoming site or metric; stays 0 when none
	 * matches.
	 */
	private int _selectedSite;
	private int _selectedMetric;

	/**
	 * List views of the week, year, month and quarter dialogs, assigned when each dialog is first
	 * created and read again by onPrepareDialog.
	 */
	private ListView _weekList;
	private ListView _yearList;
	private ListView _monthList;
	private ListView _quarterList;

	/**
	 * Four entries each, at index quarter minus one: starts on the first of months 0, 3, 6 and 9,
	 * ends on the last day of months 2, 5, 8 and 11. An entry's year is whatever the last setYear
	 * call on it left.
	 */
	private Vector<Date> _quartersStartDate, _quartersEndDate;
	/**
	 * _today is midnight of the current day; _limitDate is the first of January of the previous
	 * year, the lower bound updateDisplay enforces.
	 */
	private Date _today, _limitDate;
	/**
	 * _currentDate is the selected reference date; _newStartDate and _newEndDate are the range
	 * written on submit for every type but day.
	 */
	private Date _currentDate, _newStartDate, _newEndDate;
	/**
	 * Incoming site id, metric id, period text and period type label; the type label is compared
	 * with the localized period strings throughout.
	 */
	private String _currentSite, _currentMetric, _currentPeriod,
			_currentPeriodType;

	/**
	 * Date picker fields; _month is zero-based as in Calendar.
	 */
	private int _year, _month, _day;

	/**
	 * Last day of each of the first three quarters at midnight, rebuilt by changeDate and moved to
	 * another year by getCurrentQuarter.
	 */
	private Date _secondQuarterLimit, _thirdQuarterLimit, _fourthQuarterLimit;
	/**
	 * True when the chosen period is the newest one offered; saved on submit.
	 */
	private boolean _isCurrentPeriod = true;
	private ToggleButton _btRealTime;
	private boolean _isRealTime;
	/**
	 * _lastDay and _lastPeriodType hold the date and type position in force when real time was
	 * switched on, restored when it is switched off.
	 */
	private Date _lastDay;
	private int _lastPeriodType;
	/**
	 * Chooses which screen submit starts.
	 */
	private boolean _isDetail = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.wuw);

		// Starts the tag object and sends one page tag carrying the client number from the
		// "profile" preferences, or "0" when none is stored.
		attag = ATTag.init(this, ATLogin.SUBDOMAIN, ATLogin.SITEID, ATLogin.SUBSITE, ATTag.OfflineMode.OfflineModeRequired);
		ATParams atp = new ATParams();
		atp.setPage("Analyzer::Wuw");

		SharedPreferences profilePreferences = getSharedPreferences("profile", Context.MODE_PRIVATE);
		atp.put("an", profilePreferences.getString("numClient", "0"));
		atp.xt_sendTag();

		// The period type and period text come only from these extras; initUI calls equals on the
		// type and split on the text, so both must be present.
		if (this.getIntent().getExtras() != null) {
			_currentSite = this.getIntent().getExtras().getString("currentsite");
			_currentMetric = this.getIntent().getExtras().getString("currentmetric");
			_currentPeriod = this.getIntent().getExtras().getString("currentperiod");
			_isDetail = this.getIntent().getExtras().getBoolean("detail");
			_currentPeriodType = this.getIntent().getExtras().getString("currentperiodtype");
		}

		// Date(year, month, day) counts years from 1900 and months from 0, so these are the
		// quarter ends of 1900; their year is replaced before use.
		this._quartersEndDate = new Vector<Date>();
		Date d = new Date(0, 2, 31);
		this._quartersEndDate.add(d);
		d = new Date(0, 5, 30);
		this._quartersEndDate.add(d);
		d = new Date(0, 8, 30);
		this._quartersEndDate.add(d);
		d = new Date(0, 11, 31);
		this._quartersEndDate.add(d);

		this._quartersStartDate = new Vector<Date>();
		d = new Date(0, 0, 1);
		this._quartersStartDate.add(d);
		d = new Date(0, 3, 1);
		this._quartersStartDate.add(d);
		d = new Date(0, 6, 1);
		this._quartersStartDate.add(d);
		d = new Date(0, 9, 1);
		this._quartersStartDate.add(d);

		// Builds all widgets and sets _today, _limitDate, _currentDate and the range, all of which
		// the submit handler below reads.
		initUI();

		final Button submit = (Button) findViewById(R.id.submit);
		submit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The editor captures _newSite before it is cleared on the next line, so the
				// stored flag keeps its value from before the click.
				SharedPreferences.Editor edit=getSharedPreferences("analyzer",
						Context.MODE_PRIVATE).edit().putString("site", _currentSite)
						.putBoolean("newSite", _newSite)
						.putBoolean("isCurrentPeriod", _isCurrentPeriod)
						.putString("metric", _currentMetric)
						.putString("period", _currentPeriodType);
				_newSite = false;

				// For week, month, quarter and year the stored range is _newStartDate to
				// _newEndDate; formatDate stores the incoming period text when either is null.
				if (!_currentPeriodType.equals(getString(R.string.day))) {
					edit.putString("startdate",
							formatDate(_newStartDate))
							.putString("enddate",
									formatDate(_newEndDate))
							.putBoolean("realtime", false).commit();

				}
				else {
					// A day is stored as a one-day range on _currentDate.
					edit.putString("startdate",
							formatDate(_currentDate)).putString(
							"enddate",
							formatDate(_currentDate));

					// Real time is stored as true only when that day is today's calendar day,
					// compared field by field so the time of day is ignored.
					if (_currentDate.getDate() == _today.getDate()
							&& _currentDate.getMonth() == _today.getMonth()
							&& _currentDate.getYear() == _today.getYear()) {
						edit.putBoolean("realtime", true).commit();
					} else {
						edit.putBoolean("realtime", false).commit();
					}

				}

				// The same flag is also kept in a separate "isCurrent" preferences file.
				Wuw.this.getSharedPreferences("isCurrent", Context.MODE_PRIVATE)
						.edit()
						.putBoolean("isCurrentPeriod", _isCurrentPeriod)
						.commit();

				// The detail screen gets fromwuw set to true; in both cases this screen finishes
				// after starting the next one.
				if (_isDetail) {
					startActivity(new Intent(getApplicationContext(),
							AnalyzerDetail.class).putExtra("fromwuw", true));
				} else {
					startActivity(new Intent(
							getApplicationContext(),
							Analyzer.class)
							);
				}
				finish();
			}
		});

	}

	/**
	 * Writes year, month and day with zero padding: day 5 of month index 2 becomes yyyy-03-05. A
	 * null date yields the incoming _currentPeriod text unchanged.
	 */
	protected String formatDate(Date p_date) {
		String l_ret = null;
		if (p_date == null) {
			l_ret = _currentPeriod;
		} else {
			SimpleDateFormat isoFormat = new SimpleDateFormat();
			isoFormat.applyLocalizedPattern("yyyy-MM-dd");
			l_ret = isoFormat.format(p_date);
		}
		return l_ret;
	}

	/**
	 * Order matters: the period spinner sets _bntPeriod, _today and _currentDate, which the
	 * real-time button reads when its stored state is restored.
	 */
	private void initUI() {
		this.initSiteSpinner();
		this.initPeriodSpinner();
		this.initMetricSpinner();
		this.initRealTimeButton();
	}

	private void initRealTimeButton() {
		this._btRealTime = (ToggleButton) findViewById(R.id.realtimebutton);
		this._btRealTime
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean p_isRealTimeChecked) {
						// Switching on forces the day type (position 0) on today and locks both
						// period controls, saving the previous type position and date first.
						if (p_isRealTimeChecked) {
							_isRealTime = true;
							_bntPeriod.setText(DateFormat.getDateInstance(
									DateFormat.MEDIUM).format(_today));
							_bntPeriod.setEnabled(false);
							_lastPeriodType = _spinnerTypesPeriods
									.getSelectedItemPosition();

							_spinnerTypesPeriods.setSelection(0);
							_spinnerTypesPeriods.setEnabled(false);
							_lastDay = _currentDate;
							changeDate(_today);
						} else {
							// Switching off restores the saved type and date; _lastDay is set only
							// by the branch above.
							_isRealTime = false;
							_bntPeriod.setText(DateFormat.getDateInstance(
									DateFormat.MEDIUM).format(_lastDay));
							_bntPeriod.setEnabled(true);
							_spinnerTypesPeriods.setEnabled(true);

							_spinnerTypesPeriods.setSelection(_lastPeriodType);

							changeDate(_lastDay);
						}
					}

				});
		// Restores the stored state; a stored true changes the button from unchecked and so runs
		// the checked branch above.
		_btRealTime.setChecked(Wuw.this.getSharedPreferences("analyzer",
				Context.MODE_PRIVATE).getBoolean("realtime", false));

	}

	// Initialization of metrics spinner
	private void initMetricSpinner() {
		SharedPreferences sharedPreferences = getSharedPreferences("analyzer",
				Context.MODE_PRIVATE);
		this._spinnerMetrics = (Spinner) findViewById(R.id.metricspinner);
		this._metricItems = new Vector<String>();
		this._metricsId = new Vector<String>();

		int i = 0;
		// Reads metric0, metric1 and so on until a key is missing; each metric entry needs a
		// metricid entry with the same suffix, whose value is compared with the incoming metric.
		// If several ids match, the last index wins.
		while (sharedPreferences.contains("metric" + i)) {
			this._metricItems.add(sharedPreferences.getString("metric" + i,
					null));
			this._metricsId.add(sharedPreferences.getString("metricid" + i,
					null));
			if (sharedPreferences.getString("metricid" + i, null).equals(
					this._currentMetric))
				this._selectedMetric = i;
			++i;
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, this._metricItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this._spinnerMetrics.setAdapter(adapter);

		// Select the stored metric matching the current one
		this._spinnerMetrics.setSelection(this._selectedMetric);

		this._spinnerMetrics
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// The position indexes _metricsId because both lists were filled in the
						// same loop.
						_currentMetric = _metricsId.get(position);
						_spinnerMetrics.setSelection(position);
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	private void initPeriodSpinner() {

		this._spinnerTypesPeriods = (Spinner) findViewById(R.id.typespinner);
		Vector<String> typesPeriods = new Vector<String>();
		// Positions 0 to 4 are fixed; the real-time toggle relies on day being position 0.
		typesPeriods.add(getString(R.string.day));
		typesPeriods.add(getString(R.string.week));
		typesPeriods.add(getString(R.string.month));
		typesPeriods.add(getString(R.string.quarter));
		typesPeriods.add(getString(R.string.year));

		ArrayAdapter<String> typePeriodeAdapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, typesPeriods);
		typePeriodeAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this._spinnerTypesPeriods.setAdapter(typePeriodeAdapter);

		// Days
		if (this._currentPeriodType.equals(getString(R.string.day))) {
			this._spinnerTypesPeriods.setSelection(0);
		}
		// Weeks
		else if (this._currentPeriodType.equals(getString(R.string.week))) {
			this._spinnerTypesPeriods.setSelection(1);
		}
		// Months
		else if (this._currentPeriodType.equals(getString(R.string.month))) {
			this._spinnerTypesPeriods.setSelection(2);
		}
		// Quarters
		else if (this._currentPeriodType.equals(getString(R.string.quarter))) {
			this._spinnerTypesPeriods.setSelection(3);
		}
		// Years
		else if (this._currentPeriodType.equals(getString(R.string.year))) {
			this._spinnerTypesPeriods.setSelection(4);
		}

		// Assigned before initPeriodChooser, whose updateDisplay writes to this button.
		this._bntPeriod = (Button) findViewById(R.id.periodspinner);

		this._spinnerTypesPeriods
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						// Acts only on a real change of type, so reselecting the current type does
						// not reset the date.
						if (!_currentPeriodType.equals(_spinnerTypesPeriods
								.getAdapter().getItem(position))) {
							_currentPeriodType = _spinnerTypesPeriods
									.getAdapter().getItem(position).toString();

							_spinnerTypesPeriods.setSelection(position);

							// changeTypePeriod resets _currentDate to the default for the new
							// type; the range is then recomputed from it with Monday as first day
							// of the week.
							changeTypePeriod();

							// Weeks start on Monday
							Calendar calendar = Calendar.getInstance();
							calendar.setFirstDayOfWeek(Calendar.MONDAY);
							updateNewStartAndEndDate(calendar);
						}
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
		initPeriodChooser();
	}

	private void initPeriodChooser() {
		Calendar cal = Calendar.getInstance();
		// Today at midnight, built from the calendar fields so the time of day is dropped; Date
		// years count from 1900.
		this._today = new Date(cal.get(Calendar.YEAR) - 1900,
				cal.get(Calendar.MONTH), cal.get(Calendar.DAY_OF_MONTH));
		cal.setTime(new Date(this._today.getYear() - 1, 0, 1));
		this._limitDate = cal.getTime();

		SimpleDateFormat isoFormat = new SimpleDateFormat();
		isoFormat.applyLocalizedPattern("yyyy-MM-dd");

		Date date = null;
		try {
			// Only the part before a "T" is parsed, so a text with a time after the date still
			// gives its day.
			date = isoFormat.parse(this._currentPeriod.split("T")[0]);
		} catch (ParseException e) {
			// On a parse failure cal still holds _limitDate, so the date falls back to that limit.
			date = cal.getTime();
		}
		changeDate(date);

		// updateDisplay rebuilds the date from the fields changeDate just set, then clamps it and
		// labels the button.
		updateDisplay();
	}

	/**
	 * Stores the date, its picker fields and that year's quarter limits, then recomputes the range
	 * for the current type. The calendar handed on holds the new date with Monday as first day.
	 */
	private void changeDate(Date p_date) {

		// Weeks start on Monday
		Calendar l_cal = Calendar.getInstance();
		l_cal.setFirstDayOfWeek(Calendar.MONDAY);

		l_cal.setTime(p_date);
		this._currentDate = p_date;

		this._year = l_cal.get(Calendar.YEAR);
		this._month = l_cal.get(Calendar.MONTH);
		this._day = l_cal.get(Calendar.DAY_OF_MONTH);

		// The limits are rebuilt here, before updateNewStartAndEndDate, which may call
		// getCurrentQuarter on them.
		this._secondQuarterLimit = new Date(this._currentDate.getYear(), 2, 31);
		this._thirdQuarterLimit = new Date(this._currentDate.getYear(), 5, 30);
		this._fourthQuarterLimit = new Date(this._currentDate.getYear(), 8, 30);

		updateNewStartAndEndDate(l_cal);
	}

	/**
	 * Derives _newStartDate and _newEndDate from _currentDate for the current type; c must use
	 * Monday as first day for the week case. A type matching none of the labels leaves the range
	 * as it was.
	 */
	private void updateNewStartAndEndDate(Calendar c) {
		// Years
		if (this._currentPeriodType.equals(Wuw.this.getString(R.string.year))) {
			this._newStartDate = new Date(this._currentDate.getYear(), 0, 1);
			this._newEndDate = new Date(this._currentDate.getYear(), 11, 31);
		}
		// Quarters
		else if (this._currentPeriodType.equals(getString(R.string.quarter))) {
			// The Dates taken from the quarter tables are the stored objects themselves, so
			// setting their year changes the table entries as well.
			int currentQuarter = getCurrentQuarter(_currentDate);
			this._newStartDate = this._quartersStartDate.get(currentQuarter - 1);
			this._newStartDate.setYear(_currentDate.getYear());
			this._newEndDate = this._quartersEndDate.get(currentQuarter - 1);
			this._newEndDate.setYear(_currentDate.getYear());
		}
		// Months
		else if (this._currentPeriodType.equals(getString(R.string.month))) {
			this._newStartDate = new Date(this._currentDate.getYear(),
					this._currentDate.getMonth(), 1);

			// Last day of the month
			c.setTime(_newStartDate);
			c.add(Calendar.MONTH, 1);
			c.add(Calendar.DAY_OF_MONTH, -1);
			this._newEndDate = new Date(this._currentDate.getYear(),
					c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		}
		// Weeks
		else if (this._currentPeriodType.equals(getString(R.string.week))) {
			c.setTime(_currentDate);

			// Go back to the Monday of the week
			c.add(Calendar.DAY_OF_YEAR, -((c.get(Calendar.DAY_OF_WEEK) + 5) % 7));
			this._newStartDate = c.getTime();

			c.add(Calendar.DAY_OF_YEAR, 6);

			this._newEndDate = c.getTime();

		}
	}

	/**
	 * Sets the default period for a newly chosen type, shows it on the button and binds the button
	 * to that type's dialog id.
	 */
	private void changeTypePeriod() {

		// For any type but day, a date equal to today moves back one day.
		if (this._currentDate.compareTo(this._today) == 0
				&& !this._currentPeriodType.equals(getString(R.string.day))) {
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(_currentDate);
			calendar.add(Calendar.DATE, -1);
			this._currentDate = calendar.getTime();
		}
		SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(
				DateFormat.MEDIUM, getResources().getConfiguration().locale);
		// Every default chosen below is the newest period, so the flag is set true.
		this._isCurrentPeriod = true;
		// If the period is a day
		if (this._currentPeriodType.equals(getString(R.string.day))) {

			// If it's not real time you mustn't have now but yesterday
			Calendar calendar = Calendar.getInstance();
			// Outside real time the newest complete day is yesterday.
			if (!this._isRealTime) {
				calendar.add(Calendar.DATE, -1);
			}

			_currentDate = calendar.getTime();

			// Keeps the date picker fields in step so dialog 0 opens on this day.
			_year = calendar.get(Calendar.YEAR);
			_month = calendar.get(Calendar.MONTH);
			_day = calendar.get(Calendar.DAY_OF_MONTH);

			_bntPeriod.setText(sdf.format(_currentDate));
			_bntPeriod.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(0);
				}
			});

		} else {
			// If the period is a week
			if (this._currentPeriodType.equals(getString(R.string.week))) {
				Calendar calendar = Calendar.getInstance();

				// On a Monday the calendar first steps back to Sunday, then moves forward to a
				// Sunday: Monday yields the week that ended yesterday, any other day the Sunday on
				// or after today.
				int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
				// we don't want to get the current week, but the last complete
				if (dayOfWeek == Calendar.MONDAY)
					calendar.add(Calendar.DAY_OF_MONTH, -1);
				while ((dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)) != Calendar.SUNDAY) {
					calendar.add(Calendar.DATE, 1);
				}
				// The week is held by its Sunday, which also becomes _currentDate.
				WeekWrapper w = new WeekWrapper(this);
				w.setDate(calendar.getTime());
				_currentDate = calendar.getTime();
				_bntPeriod.setText(w.toString());
				_bntPeriod.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						showDialog(1);
					}
				});
				return;
			}
			// If the period is a month
			else {
				if (this._currentPeriodType.equals(getString(R.string.month))) {

					// The month, quarter and year defaults use the present moment, time of day
					// included.
					Calendar calendar = Calendar.getInstance();

					MonthWrapper m = new MonthWrapper(this);
					m.setDate(calendar.getTime());
					_currentDate = calendar.getTime();

					_bntPeriod.setText(m.toString());
					_bntPeriod.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							showDialog(2);
						}
					});
				}
				// If the period is a quarter
				else {
					if (this._currentPeriodType
							.equals(getString(R.string.quarter))) {
						Calendar calendar = Calendar.getInstance();
						// The quarter label takes the current year and getCurrentQuarter of the
						// present moment.
						QuarterWrapper q = new QuarterWrapper(this,
								calendar.get(Calendar.YEAR));
						q.setQuarter(getCurrentQuarter(calendar.getTime()));
						_currentDate = calendar.getTime();
						_bntPeriod.setText(q.toString());
						_bntPeriod.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showDialog(3);
							}
						});

					} else {
						// If the period is a year
						if (this._currentPeriodType
								.equals(getString(R.string.year))) {

							Calendar calendar = Calendar.getInstance();
							_currentDate = calendar.getTime();
							_bntPeriod.setText(""
									+ calendar.get(Calendar.YEAR));
							_bntPeriod.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDialog(4);
								}
							});
						}
					}

				}
			}
		}
	}

	// Dialogs of Days, Weeks, Months, Quarters and Years.
	@Override
	public Dialog onCreateDialog(int p_id) {

		Dialog l_dialog = new Dialog(this);

		// Ids follow the period type positions: 0 day, 1 week, 2 month, 3 quarter, 4 year. Cases 1
		// and 2 reuse the Dialog built above, 3 and 4 build a new one, and an unknown id returns
		// null.
		switch (p_id) {

		case 0:
			// The picker opens on the picker fields; onPrepareDialog moves it again each time it
			// is shown.
			l_dialog = new DatePickerDialog(this, this.mDateSetListener,
					this._year, this._month, this._day);
			break;
		case 1:
			// Week period
			l_dialog.setTitle(getString(R.string.period));
			this.initWeekDialog(l_dialog);
			break;
		case 2:
			l_dialog.setTitle(getString(R.string.period));
			this.initMonthDialog(l_dialog);
			break;
		case 3:
			l_dialog = new Dialog(this);
			l_dialog.setTitle(getString(R.string.period));
			this.initQuarterDialog(l_dialog);
			break;

		case 4:
			l_dialog = new Dialog(this);
			l_dialog.setTitle(getString(R.string.period));
			this.initYearDialog(l_dialog);
			break;
		default:
			l_dialog = null;
			break;
		}
		return l_dialog;
	}

	/**
	 * Fills the week dialog from a single-choice list layout and keeps the list in _weekList,
	 * which onPrepareDialog later reads.
	 */
	private void initWeekDialog(Dialog p_dialog) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.quarterlist,
				(ViewGroup) findViewById(R.layout.wuw));

		this._weekList = (ListView) layout.findViewById(R.id.quarterlist);
		this._weekList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this._weekList.setAdapter(this.getWeekAdapter());
		this._weekList.setOnItemClickListener(this.getWeekListener(p_dialog));

		p_dialog.setContentView(layout);
	}

	private AdapterView.OnItemClickListener getWeekListener(final Dialog p_dialog) {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Entry 0 is the newest week offered, so only it counts as the current period.
				if (arg2 == 0)
					_isCurrentPeriod = true;
				else
					_isCurrentPeriod = false;
				_weekList.setSelection(arg2);
				WeekWrapper w = (WeekWrapper) _weekList.getAdapter().getItem(
						arg2);

				// changeDate sets _currentDate to the entry's Sunday and recomputes the range for
				// the current type.
				changeDate(w.getDate());

				_bntPeriod.setText(w.toString());
				p_dialog.dismiss();
			}
		};
	}

	/**
	 * Builds the week list newest first, each entry dated on a Sunday.
	 */
	private ListAdapter getWeekAdapter() {
		boolean addWeek = true;
		Calendar calendar = Calendar.getInstance();
		int dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);
		// we don't want to get the current week, but the last complete
		if (dayOfWeek == Calendar.MONDAY)
			addWeek = false;
		calendar.setTime(this._today);
		calendar.setFirstDayOfWeek(Calendar.MONDAY);
		calendar.add(Calendar.DAY_OF_MONTH, -1);

		// Yesterday plus (8 minus its day of week) always lands on a later Sunday: yesterday
		// Monday (2) adds 6, yesterday Sunday (1) adds 7, yesterday Saturday (7) adds 1.
		int diff = 8 - calendar.get(Calendar.DAY_OF_WEEK);

		calendar.add(Calendar.DAY_OF_MONTH, diff);
		Vector<WeekWrapper> items = new Vector<WeekWrapper>();
		// Covers the weeks of this year so far plus 53 more: a Sunday in week 10 gives 63 steps,
		// and 62 entries on a Monday.
		int nbWeeks = calendar.get(Calendar.WEEK_OF_YEAR) + 53;
		while (nbWeeks > 0) {
			if (addWeek) {
				final WeekWrapper week = new WeekWrapper(this);
				week.setDate(calendar.getTime());
				items.add(week);
			} else
				addWeek = true;
			--nbWeeks;
			calendar.add(Calendar.WEEK_OF_YEAR, -1);
		}

		return new ArrayAdapter<WeekWrapper>(this,
				android.R.layout.simple_spinner_dropdown_item, items);

	}

	@Override
	protected void onPrepareDialog(int id, Dialog dialog) {
		// Runs before each showing, after onCreateDialog has assigned the list fields for that id,
		// and checks the entry that matches _currentDate.
		Calendar calendar = Calendar.getInstance();
		switch (id) {
		case 0:
			DatePickerDialog d = (DatePickerDialog) dialog;
			d.updateDate(this._year, this._month, this._day);
			break;

		case 1:
			@SuppressWarnings("unchecked")
			ArrayAdapter<WeekWrapper> adapter = (ArrayAdapter<WeekWrapper>) _weekList
					.getAdapter();
			int i = 0;

			// Walks the list until week of year and year both match _currentDate; if nothing
			// matches, the last entry is checked.
			calendar.setTime(this._currentDate);
			int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
			int currentYear = calendar.get(Calendar.YEAR);
			calendar.setTime(adapter.getItem(0).getDate());
			while (currentWeek != calendar.get(Calendar.WEEK_OF_YEAR)
					|| currentYear != calendar.get(Calendar.YEAR)) {
				if (i < adapter.getCount() - 1) {
					++i;
					calendar.setTime(adapter.getItem(i).getDate());
				} else
					break;
			}
			_weekList.setSelection(i);
			_weekList.setItemChecked(i, true);
			break;

		case 2:
			@SuppressWarnings("unchecked")
			ArrayAdapter<MonthWrapper> monthAdapter = (ArrayAdapter<MonthWrapper>) _monthList
					.getAdapter();
			i = 0;

			// The same search, by month and year.
			calendar.setTime(this._currentDate);
			int currentMonth = calendar.get(Calendar.MONTH);
			currentYear = calendar.get(Calendar.YEAR);
			calendar.setTime(monthAdapter.getItem(0).getDate());
			while (currentMonth != calendar.get(Calendar.MONTH)
					|| currentYear != calendar.get(Calendar.YEAR)) {
				if (i < monthAdapter.getCount() - 1) {
					++i;
					calendar.setTime(monthAdapter.getItem(i).getDate());
				} else
					break;
			}
			_monthList.setSelection(i);
			_monthList.setItemChecked(i, true);

			break;

		case 3:
			@SuppressWarnings("unchecked")
			ArrayAdapter<QuarterWrapper> quarterAdapter = (ArrayAdapter<QuarterWrapper>) _quarterList
					.getAdapter();
			i = 0;

			calendar.setTime(this._currentDate);
			int currentQuarter = getCurrentQuarter(_currentDate);
			currentYear = calendar.get(Calendar.YEAR);

			// This searches for the entry whose quarter and year match _currentDate. If none
			// matches, the last entry is selected.
			while (i < quarterAdapter.getCount() - 1
					&& (currentQuarter != quarterAdapter.getItem(i).getQuarter() || currentYear != quarterAdapter
					.getItem(i).getYear())) {
				++i;
			}
			_quarterList.setSelection(i);
			_quarterList.setItemChecked(i, true);

			break;

		case 4:
			// Year list entry 0 is the current year and entry 1 the previous one.
			if (_currentDate.getYear() == _today.getYear())
				_yearList.setItemChecked(0, true);
			else
				_yearList.setItemChecked(1, true);
			break;
		}
	}

	/**
	 * A date picked in dialog 0 only updates the picker fields; updateDisplay turns them into a
	 * date, clamps it and relabels the button.
	 */
	private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear,
				int dayOfMonth) {
			_year = year;
			_month = monthOfYear;
			_day = dayOfMonth;

			updateDisplay();
		}
	};

	/**
	 * Fills the year dialog and keeps its list in _yearList for onPrepareDialog.
	 */
	private void initYearDialog(Dialog p_dialog) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.quarterlist,
				(ViewGroup) findViewById(R.layout.wuw));

		this._yearList = (ListView) layout.findViewById(R.id.quarterlist);
		this._yearList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this._yearList.setAdapter(this.getYearAdapter());
		this._yearList.setOnItemClickListener(this.getYearListener(p_dialog));

		p_dialog.setContentView(layout);

	}

	private AdapterView.OnItemClickListener getYearListener(final Dialog p_dialog) {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				_yearList.setSelection(arg2);
				int year = (Integer) _yearList.getAdapter().getItem(arg2);
				_bntPeriod.setText(Integer.toString(year));

				// changeDate gets a new date in the chosen year, as _currentDate may be the very object
				// _today is. It runs first because it sets the range to the whole year.
				changeDate(new Date(year - 1900, _currentDate.getMonth(), _currentDate.getDate()));

				// The range is then set again: the whole chosen year, ending yesterday when it is
				// the current year.
				_newStartDate = new Date(year - 1900, 0, 1);

				// _today.getYear() counts from 1900, so 1900 is added back before comparing with
				// the listed year.
				if (year == _today.getYear() + 1900) {
					Calendar cal = Calendar.getInstance();
					cal.add(Calendar.DAY_OF_YEAR, -1);
					_newEndDate = cal.getTime();
				} else {
					_newEndDate = new Date(year - 1900, 11, 31);
				}

				p_dialog.dismiss();

			}
		};
	}

	/**
	 * Offers just two years, the current one first and then the previous one.
	 */
	private ListAdapter getYearAdapter() {
		Calendar calendar = Calendar.getInstance();

		SimpleDateFormat isoFormat = new SimpleDateFormat();
		String formatDate = "yyyy-MM-dd";

		isoFormat.applyPattern(formatDate);
		calendar.setTime(this._today);

		Vector<Integer> v = new Vector<Integer>();

		v.add(calendar.get(Calendar.YEAR));
		v.add(calendar.get(Calendar.YEAR) - 1);

		return new ArrayAdapter<Integer>(this,
				android.R.layout.simple_spinner_dropdown_item, v);
	}

	/**
	 * Fills the month dialog and keeps its list in _monthList for onPrepareDialog.
	 */
	private void initMonthDialog(Dialog p_dialog) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.quarterlist,
				(ViewGroup) findViewById(R.layout.wuw));

		this._monthList = (ListView) layout.findViewById(R.id.quarterlist);
		this._monthList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this._monthList.setAdapter(this.getMonthAdapter());
		this._monthList.setOnItemClickListener(this.getMonthListener(p_dialog));

		p_dialog.setContentView(layout);
	}

	private AdapterView.OnItemClickListener getMonthListener(final Dialog p_dialog) {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// Entry 0 is the month holding yesterday, the only one treated as current.
				if (arg2 == 0)
					_isCurrentPeriod = true;
				else
					_isCurrentPeriod = false;
				_monthList.setSelection(arg2);
				MonthWrapper m = (MonthWrapper) _monthList.getAdapter()
						.getItem(arg2);

				changeDate(m.getDate());

				_bntPeriod.setText(m.toString());

				p_dialog.dismiss();
			}
		};
	}

	/**
	 * Builds months newest first, starting from yesterday, so on the first of a month the list
	 * opens on the month just ended.
	 */
	private ListAdapter getMonthAdapter() {
		Calendar l_calendar = Calendar.getInstance();
		l_calendar.setTime(this._today);
		l_calendar.add(Calendar.DATE, -1);

		Vector<MonthWrapper> l_items = new Vector<MonthWrapper>();
		// The loop runs month index plus 13 times: yesterday in month index 3 gives 16 entries,
		// four months of this year and all twelve of last year.
		int l_nbMonths = l_calendar.get(Calendar.MONTH) + 12;

		while (l_nbMonths >= 0) {
			final MonthWrapper l_month = new MonthWrapper(this);
			l_month.setDate(l_calendar.getTime());
			l_items.add(l_month);

			// After the first entry, which is yesterday itself, each entry is the last day of its
			// month.
			l_calendar.add(Calendar.MONTH, -1);
			l_calendar.set(Calendar.DAY_OF_MONTH, l_calendar
					.getActualMaximum(Calendar.DATE));

			--l_nbMonths;
		}

		return new ArrayAdapter<MonthWrapper>(this,
				android.R.layout.simple_spinner_dropdown_item, l_items);
	}

	/**
	 * Fills the quarter dialog and keeps its list in _quarterList for onPrepareDialog.
	 */
	private void initQuarterDialog(Dialog p_dialog) {
		LayoutInflater inflater = (LayoutInflater) this
				.getSystemService(LAYOUT_INFLATER_SERVICE);
		View layout = inflater.inflate(R.layout.quarterlist,
				(ViewGroup) findViewById(R.layout.wuw));

		this._quarterList = (ListView) layout.findViewById(R.id.quarterlist);
		this._quarterList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		this._quarterList.setAdapter(this.getQuarterAdapter());
		this._quarterList
				.setOnItemClickListener(this.getQuarterListener(p_dialog));

		p_dialog.setContentView(layout);
	}

	private AdapterView.OnItemClickListener getQuarterListener(final Dialog p_dialog) {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				_quarterList.setSelection(arg2);
				QuarterWrapper q = (QuarterWrapper) _quarterList.getAdapter()
						.getItem(arg2);

				// The end and start Dates are the quarter tables' own objects moved to the entry's
				// year; they become _newEndDate, _newStartDate and, through changeDate,
				// _currentDate.
				Date date = _quartersEndDate.get(q.getQuarter() - 1);
				date.setYear(q.getYear() - 1900);

				_newStartDate = _quartersStartDate.get(q.getQuarter() - 1);
				_newStartDate.setYear(q.getYear() - 1900);
				_newEndDate = date;
				// changeDate recomputes the range for the current type, which for the quarter type
				// gives the same bounds.
				changeDate(date);

				_bntPeriod.setText(q.toString());

				p_dialog.dismiss();
			}
		};
	}

	private ListAdapter getQuarterAdapter() {
		Calendar calendar = Calendar.getInstance();

		SimpleDateFormat isoFormat = new SimpleDateFormat();
		String formatDate = "yyyy-MM-dd";

		isoFormat.applyPattern(formatDate);
		calendar.setTime(this._today);

		Vector<QuarterWrapper> listQuarterWrapper = new Vector<QuarterWrapper>();

		// Lists this year's quarters from the current one down to 1, then all four of last year:
		// today in quarter 3 gives 3, 2, 1, then 4, 3, 2, 1.
		int numQuarter = getCurrentQuarter(_today);

		while (numQuarter > 0) {
			QuarterWrapper q = new QuarterWrapper(this, calendar.get(Calendar.YEAR));
			q.setQuarter(numQuarter);
			listQuarterWrapper.add(q);
			numQuarter--;
		}

		numQuarter = 4;

		while (numQuarter > 0) {
			QuarterWrapper q = new QuarterWrapper(this, calendar.get(Calendar.YEAR) - 1);
			q.setQuarter(numQuarter);
			listQuarterWrapper.add(q);
			numQuarter--;

		}

		return new ArrayAdapter<QuarterWrapper>(this,
				android.R.layout.simple_spinner_dropdown_item,
				listQuarterWrapper);
	}

	// Return the quarter (1 to 4) of the given date
	private int getCurrentQuarter(Date p_date) {
		// Moves the shared quarter limits to p_date's year, so changeDate must have created them
		// first. A date on or before a limit at midnight falls in that quarter: a date in month
		// index 4 is after the first limit and before the second, so it returns 2.
		this._secondQuarterLimit.setYear(p_date.getYear());
		this._thirdQuarterLimit.setYear(p_date.getYear());
		this._fourthQuarterLimit.setYear(p_date.getYear());

		// Specify the quarter of currentDate
		return (p_date.compareTo(this._secondQuarterLimit) <= 0) ? 1
				: (p_date.compareTo(this._thirdQuarterLimit) <= 0) ? 2
						: (p_date.compareTo(this._fourthQuarterLimit) <= 0) ? 3
								: 4;

	}

	// Initialization of sites spinner
	private void initSiteSpinner() {
		this._spinnerSites = (Spinner) findViewById(R.id.sitespinner);
		this._siteItems = new Vector<String>();

		this._sitesId = new Vector<String>();

		SharedPreferences sharedPreferences = getSharedPreferences("analyzer",
				Context.MODE_PRIVATE);

		int i = 0;
		// Reads site0, site1 and so on while a siteid key with that suffix exists; the entry whose
		// id equals the incoming site becomes the selection, the last one if several match.
		while (sharedPreferences.contains("siteid" + i)) {
			this._siteItems.add(sharedPreferences.getString("site" + i, null));
			this._sitesId.add(sharedPreferences.getString("siteid" + i, null));
			if (sharedPreferences.getString("siteid" + i, null).equals(
					this._currentSite))
				this._selectedSite = i;
			++i;
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_item, this._siteItems);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		this._spinnerSites.setAdapter(adapter);

		// Select the stored site matching the current one
		this._spinnerSites.setSelection(this._selectedSite);

		this._spinnerSites
				.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
					@Override
					public void onItemSelected(AdapterView<?> parent, View view,
							int position, long id) {
						_currentSite = _sitesId.get(position);
						_spinnerSites.setSelection(position);
						// _newSite is set when the chosen position differs from the initial one;
						// choosing the initial site again does not clear it.
						if (position != _selectedSite)
							_newSite = true;
					}

					@Override
					public void onNothingSelected(AdapterView<?> parent) {
					}
				});
	}

	/**
	 * Turns the picker fields into _currentDate, keeps it between _limitDate and today, then
	 * labels the period button and binds its dialog.
	 */
	protected void updateDisplay() {

		SimpleDateFormat isoFormat = new SimpleDateFormat();
		String formatDate = "yyyy-MM-dd";

		isoFormat.applyLocalizedPattern(formatDate);

		// _currentDate is cleared first; changeDate sets it again on both paths below.
		this._currentDate = null;
		try {
			// _month is zero-based, so month index 0 is written as 1.
			changeDate(isoFormat.parse(this._year + "-" + (this._month + 1)
					+ "-" + this._day));
		} catch (ParseException e) {
			changeDate(_today);
		}

		// A date on or before the limit is moved to the limit, with a message.
		if (this._currentDate.compareTo(this._limitDate) <= 0) {

			Toast.makeText(
					this,
					getString(R.string.outofrange),
					Toast.LENGTH_LONG).show();

			changeDate(_limitDate);

		}
		// Future date
		else if (this._currentDate.compareTo(this._today) > 0
				|| (this._currentDate.compareTo(this._today) == 0 && !this._currentPeriodType
						.equals(getString(R.string.day))))

		{
			// Future dates, and today for any type but day, are moved to today.
			changeDate(_today);
		}

		SimpleDateFormat sdf = (SimpleDateFormat) DateFormat.getDateInstance(
				DateFormat.MEDIUM, getResources().getConfiguration().locale);

		// If the period is a day.
		if (this._currentPeriodType.equals(getString(R.string.day))) {
			// The picker fields are read back from the date, since the clamping above may have
			// moved it.
			Calendar calendar = Calendar.getInstance();
			calendar.setTime(_currentDate);
			_year = calendar.get(Calendar.YEAR);
			_month = calendar.get(Calendar.MONTH);
			_day = calendar.get(Calendar.DAY_OF_MONTH);

			this._bntPeriod.setText(sdf.format(_currentDate));

			this._bntPeriod.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					showDialog(0);
				}
			});
		} else {
			// If the period if a week.
			if (this._currentPeriodType.equals(Wuw.this.getString(R.string.week))) {
				Calendar calendar = Calendar.getInstance();
				calendar.setTime(_currentDate);

				int dayOfWeek;
				// Moves forward to the Sunday ending the date's Monday-based week, or stays when
				// the date is already a Sunday.
				while ((dayOfWeek = calendar.get(Calendar.DAY_OF_WEEK)) != Calendar.SUNDAY) {
					calendar.add(Calendar.DATE, 1);
				}
				WeekWrapper w = new WeekWrapper(this);
				w.setDate(calendar.getTime());

				this._bntPeriod.setText(w.toString());

				Calendar calendarNow = Calendar.getInstance();
				WeekWrapper wNow = new WeekWrapper(this);
				while ((dayOfWeek = calendarNow.get(Calendar.DAY_OF_WEEK)) != Calendar.SUNDAY) {
					calendarNow.add(Calendar.DATE, 1);
				}
				wNow.setDate(calendarNow.getTime());
				// The week counts as current when its label equals that of the week containing the
				// present moment.
				this._isCurrentPeriod = w.toString().equals(wNow.toString());

				this._bntPeriod.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						showDialog(1);
					}
				});
				return;

			} else {
				// If the period is a month.
				if (this._currentPeriodType
						.equals(Wuw.this.getString(R.string.month))) {

					MonthWrapper m = new MonthWrapper(this);
					m.setDate(_currentDate);

					this._bntPeriod.setText(m.toString());

					Calendar calendarNow = Calendar.getInstance();
					MonthWrapper mNow = new MonthWrapper(this);
					mNow.setDate(calendarNow.getTime());
					// The same comparison, by month label.
					this._isCurrentPeriod = m.toString()
							.equals(mNow.toString());

					this._bntPeriod.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							showDialog(2);
						}
					});

				}
				// If the period is a quarter.
				else {
					if (this._currentPeriodType
							.equals(getString(R.string.quarter))) {

						Calendar calendar = Calendar.getInstance();
						calendar.setTime(_currentDate);
						// The quarter and year branches leave _isCurrentPeriod as it was.
						QuarterWrapper q = new QuarterWrapper(this,
								calendar.get(Calendar.YEAR));
						q.setQuarter(getCurrentQuarter(_currentDate));

						this._bntPeriod.setText(q.toString());

						this._bntPeriod.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								showDialog(3);
							}
						});
					}
					// If the period is a year.
					else {
						if (this._currentPeriodType
								.equals(getString(R.string.year))) {
							Calendar calendar = Calendar.getInstance();
							calendar.setTime(_currentDate);
							this._bntPeriod.setText(""
									+ calendar.get(Calendar.YEAR));
							this._bntPeriod.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									showDialog(4);
								}
							});
						}
					}
				}
			}
		}

	}

}

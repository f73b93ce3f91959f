/*
 * Backs a schedule calendar: each instance wraps a Calendar (mCalendar) plus the year, 1-based
 * month, date and day of week it currently points at, and the static getCalendar builds one
 * instance per day for a month grid. getToday, getSelectedDay, setSelectCalendar and
 * getTodayString create or reposition mCalendar. After that, getMoveDay, getMoveMonth and
 * getSwipeDay step it and getYYYYMMDD formats it. The stepping methods read mCalendar and the
 * fields together, so one of the positioning methods must run first.
 */
package kr.co.telrira.redss.app.data;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class ScheduleData
{
	/**
	 * Day labels indexed by Calendar.DAY_OF_WEEK - 1, so index 0 is Sunday and index 6 is
	 * Saturday.
	 */
	static String[] Week = new String[]{"일", "월", "화", "수", "목", "금", "토"};
	
	Calendar mCalendar;
	
	String YYYYMMDD;
	int year;
	/**
	 * month is kept 1-based (1..12), unlike Calendar.MONTH, so every set call passes month - 1.
	 */
	int month;
	int date;
	int day;
	String dayKR;

	public int getYear()
	{
		return year;
	}

	public void setYear(int year)
	{
		this.year = year;
	}

	public int getMonth()
	{
		return month;
	}

	public void setMonth(int month)
	{
		this.month = month;
	}

	public int getDate()
	{
		return date;
	}

	public void setDate(int date)
	{
		this.date = date;
	}

	public int getDay()
	{
		return day;
	}

	public void setDay(int day)
	{
		this.day = day;
	}
	
	public String getDayKR()
	{
		return dayKR;
	}
	
	public void setDayKR(String dayKR)
	{
		this.dayKR = dayKR;
	}
	
	/**
	 * Formats mCalendar lazily and caches the result. mCalendar must be set by this point, except
	 * for entries whose value was set directly, such as the "prev" and "next" placeholders from
	 * getCalendar.
	 */
	public String getYYYYMMDD()
	{
		if(YYYYMMDD == null)
		{
			SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
			setYYYYMMDD(formatter.format(mCalendar.getTime()));
		}
		
		return YYYYMMDD;
	}
	
	public void setYYYYMMDD(String YYYYMMDD)
	{
		this.YYYYMMDD = YYYYMMDD;
	}
	
	public String getToday()
	{
		// Only the date part is reset; set(year, month - 1, date) leaves the current time of day
		// in mCalendar.
		mCalendar = Calendar.getInstance();
		year = mCalendar.get(Calendar.YEAR);
		month = mCalendar.get(Calendar.MONTH) + 1;
		date = mCalendar.get(Calendar.DATE);
		mCalendar.set(year, month - 1, date);
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		
		return formatter.format(mCalendar.getTime());
	}
	
	/**
	 * Shifts mCalendar by day days. Calendar rolls an out-of-range day over: the 31st + 1 becomes
	 * the 1st of the next month. The year, month and date fields keep the values from before the
	 * shift, except that a step of -1 from the 1st sets date to the day shifted to, the last day of
	 * the previous month; year and month stay, and the caller then moves them with getMoveMonth(-1).
	 */
	public String getSwipeDay(int day)
	{
		year = mCalendar.get(Calendar.YEAR);
		month = mCalendar.get(Calendar.MONTH) + 1;
		date = mCalendar.get(Calendar.DATE);
		
		mCalendar.set(year, month - 1, date + day);
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		String swipeStr = formatter.format(mCalendar.getTime());
		
		if(day == -1)
		{
			if(date == 1)
			{
				date = mCalendar.get(Calendar.DATE);
			}
		}
		
		return swipeStr;
	}
	
	/**
	 * Returns the number of days in the month mCalendar is in, for example 30 for a 30-day month.
	 */
	public int getActualMaximum()
	{
		return mCalendar.getActualMaximum(Calendar.DATE);
	}
	
	public String getSelectedDay(String selectedDate)
	{
		mCalendar = Calendar.getInstance();
		
		int selectedYear = Integer.parseInt(selectedDate.substring(0, 4));
		int selectedMonth = Integer.parseInt(selectedDate.substring(4, 6));
		int selectedDay = Integer.parseInt(selectedDate.substring(6, 8));
		
		// Calendar's default lenient mode normalizes out-of-range parts, and the fields are read
		// back from it, so month 01 with day 32 is stored as month 2, date 1.
		mCalendar.set(selectedYear, selectedMonth - 1, selectedDay);
		
		year = mCalendar.get(Calendar.YEAR);
		month = mCalendar.get(Calendar.MONTH) + 1;
		date = mCalendar.get(Calendar.DATE);
		
		SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
		
		return formatter.format(mCalendar.getTime());
	}
	
	public String getYYYYMM()
	{
		return year + "년 " + month + "월";
	}
	
	public String getTodayString(String yyyymmdd)
	{
		mCalendar = Calendar.getInstance();

		// Here the fields keep the parsed values as given, and only the weekday comes from
		// mCalendar. Month 03 and day 05 give "3.5 (" plus the weekday label plus ")", with no
		// zero padding.
		year = Integer.parseInt(yyyymmdd.substring(0, 4));
		month = Integer.parseInt(yyyymmdd.substring(4, 6));
		date = Integer.parseInt(yyyymmdd.substring(6, 8));

		mCalendar.set(year, month - 1, date);
		
		return month + "." + date + " (" + Week[mCalendar.get(Calendar.DAY_OF_WEEK) - 1] + ")";
	}
	
	public String getMonthString(String yyyymmdd)
	{
		mCalendar = Calendar.getInstance();

		year = Integer.parseInt(yyyymmdd.substring(0, 4));
		month = Integer.parseInt(yyyymmdd.substring(4, 6));

		// date keeps whatever value the instance already had; only year and month come from the
		// string.
		mCalendar.set(year, month - 1, date);
		
		return year + "년 " + month + "월";
	}

	public String getTitleString()
	{
		return month + "월 경기일정";
	}

	public String getMonthString()
	{
		return year + "년" + month + "월";
	}
	
	public void setSelectCalendar(String date)
	{
		// An existing Calendar is reused, so its time of day carries over.
		if(mCalendar == null)
		{
			mCalendar = Calendar.getInstance();
		}
		
		year = Integer.parseInt(date.substring(0, 4));
		month = Integer.parseInt(date.substring(4, 6));
		this.date = Integer.parseInt(date.substring(6, 8));
		
		mCalendar.set(year, month - 1, this.date);
	}
	
	/**
	 * Steps of -1 and 1 wrap the year at January and December; other values are added to month
	 * directly. mCalendar moves to the 1st of the new month and date is left unchanged. The
	 * returned object is mCalendar itself, so changing it changes this instance.
	 */
	public Calendar getMoveMonth(int month)
	{
		if(month == -1)
		{
			if(this.month == 1)
			{
				year--;
				this.month = 12;
			}
			else
			{
				this.month += month;
			}

		}
		else if(month == 1)
		{
			if(this.month == 12)
			{
				year++;
				this.month = 1;
			}
			else
			{
				this.month += month;
			}
		}
		else
		{
			this.month += month;
		}

		mCalendar.set(year, this.month - 1, 1);
		
		return mCalendar;
	}
	
	public Calendar getMoveDay(int day)
	{
		// endDay is read before any change, so mCalendar must already sit in the month the fields
		// describe for the last-day test below to hold.
		int endDay = mCalendar.getActualMaximum(Calendar.DATE);
		
		if(day == -1)
		{
			if(date == 1)
			{
				if(month == 1)
				{
					this.year--;
					this.month = 12;
					date = 31;
					
					mCalendar.set(year, this.month - 1, date);
				}
				else
				{
					// From the 1st of March, month becomes 2 and mCalendar is set to the 1st of
					// February, so getActualMaximum reads February and date becomes 28 or 29.
					this.month += day;
					
					mCalendar.set(year, this.month - 1, date);
					int end = mCalendar.getActualMaximum(Calendar.DATE);
					
					date = end;
					mCalendar.set(year, this.month - 1, date);
				}
			}
			else
			{
				date += day;
				mCalendar.set(year, month - 1, date);
			}
		}
		else if(day == 1)
		{
			// Stepping past the last day opens the next month at its 1st; from December it moves
			// to January 1 of the next year.
			if(date == endDay)
			{
				if(month == 12)
				{
					this.year++;
					this.month = 1;
					date = 1;

					mCalendar.set(year, this.month - 1, date);
				}
				else
				{
					this.month += day;
					date = 1;

					mCalendar.set(year, this.month - 1, date);
				}
			}
			else
			{
				date += day;
				mCalendar.set(year, month - 1, date);
			}
		}
		else
		{
			// Other steps add to date and let lenient Calendar roll any overflow into mCalendar,
			// while year, month and date keep the unrolled values.
			date += day;
			mCalendar.set(year, month - 1, date);
		}

		return mCalendar;
	}

	public Calendar getmCalendar()
	{
		return mCalendar;
	}
	
	/**
	 * cal is changed in place and ends on the last day of its month, so a caller that needs it
	 * unchanged must pass a copy. The placeholder entries keep year and date at 0.
	 */
	public static ArrayList<ScheduleData> getCalendar(Calendar cal)
	{
		ArrayList<ScheduleData> result = new ArrayList<ScheduleData>();
		
		cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), 1);
		
		int lastDate = cal.getActualMaximum(Calendar.DATE);
		
		// first and last entries are placeholders for the previous and next month
		for(int i = 0; i <= lastDate + 1; i++)
		{
			ScheduleData mScheduleData = new ScheduleData();
			
			if(i == 0)
			{
				// Placeholder months are 1-based, and the shown month's 0-based Calendar.MONTH
				// already equals the previous month's 1-based number: March (2) gives 2 for
				// February, and January wraps to 12.
				if(cal.get(Calendar.MONTH) == Calendar.JANUARY)
				{
					mScheduleData.setMonth(12);
				}
				else
				{
					mScheduleData.setMonth(cal.get(Calendar.MONTH));
				}
				
				mScheduleData.setYYYYMMDD("prev");
			}
			else if(i == lastDate + 1)
			{
				if(cal.get(Calendar.MONTH) == Calendar.DECEMBER)
				{
					mScheduleData.setMonth(1);
				}
				else
				{
					// Adding 2 turns the 0-based current month into the 1-based next month: March
					// (2) gives 4, and December wraps to 1.
					mScheduleData.setMonth(cal.get(Calendar.MONTH) + 2);
				}
				
				mScheduleData.setYYYYMMDD("next");
			}
			else
			{
				// Entry i is day i of the month, because index 0 holds the previous-month
				// placeholder.
				cal.set(cal.get(Calendar.YEAR), cal.get(Calendar.MONTH), i);
				
				mScheduleData.setYear(cal.get(Calendar.YEAR));
				mScheduleData.setMonth(cal.get(Calendar.MONTH) + 1);
				mScheduleData.setDate(cal.get(Calendar.DATE));
				mScheduleData.setDay(cal.get(Calendar.DAY_OF_WEEK));
				mScheduleData.setDayKR(Week[cal.get(Calendar.DAY_OF_WEEK) - 1]);
				
				SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
				mScheduleData.setYYYYMMDD(formatter.format(cal.getTime()));
			}
			
			result.add(mScheduleData);
		}
		
		return result;
	}
}

/*
 * Writes one sprint's computed statistics into a fact base and extends its chart trends. serialize
 * stores the current sprint name, plus the sprint dates in the start phase, then handles each team
 * and each release in turn. In the start phase a team gets a fresh ideal burndown with one key per
 * weekday. In later phases the team gets today's real remaining work and a short prediction. For
 * each release the current remaining-work point is computed first, and every forecast (regression,
 * capacity, velocity, plan) begins from that same key and value. The last argument to the trend
 * getters, named clear, is true for trends rebuilt on each run and false for the ones that build
 * up over time.
 */
package com.cydevia.maven.plugins.scrum.internal;

import com.cydevia.core.util.DateUtils;
import com.cydevia.maven.plugins.scrum.IScrumConfig;
import com.cydevia.maven.plugins.scrum.IScrumConfig.IRelease;
import com.cydevia.maven.plugins.scrum.IScrumConfig.ITeam;
import com.cydevia.maven.plugins.scrum.IScrumFactBase;
import com.cydevia.maven.plugins.scrum.ISprintStatistics;
import com.cydevia.maven.plugins.scrum.ISprintStatistics.IReleaseStatistics;
import com.cydevia.maven.plugins.scrum.ISprintStatistics.ITeamStatistics;
import com.cydevia.maven.plugins.scrum.ISprintStatisticsSerializer;
import com.cydevia.maven.plugins.scrum.SprintPhase;
import com.cydevia.maven.plugins.scrum.WorkCalculationType;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;

import org.apache.commons.math.stat.regression.SimpleRegression;

/**
 * now() is protected so a subclass can supply a fixed time; both the trend key for today and the
 * day-start check read it.
 */
public class SprintStatisticsSerializer implements ISprintStatisticsSerializer {
	/**
	 * Sprint start and end strings are parsed with this pattern, so they must be in yyyy-MM-dd
	 * form or a ParseException is thrown. The formatted keys also sort in date order.
	 * SimpleDateFormat keeps mutable state, so an instance should not serve several threads at
	 * once.
	 */
	private final SimpleDateFormat TREND_DATE_FORMAT = new SimpleDateFormat(
			"yyyy-MM-dd", Locale.US);

	@Override
	public void serialize(ISprintStatistics sprintStatistics,
			IScrumFactBase scrumFactBase) throws ParseException {
		final IScrumConfig config = sprintStatistics.getScrumConfig();
		final boolean isStart = config.getSprintPhase() == SprintPhase.start;
		final String sprint = config.getCurrentSprint();
		config.getLog().info("serializing statistics");
		scrumFactBase.setGlobalValue("current-sprint", sprint);
		// The sprint dates, like the team capacity, are recorded only when the sprint starts.
		if (isStart) {
			scrumFactBase.setSprintValue(sprint, "sprint-start",
					config.getSprintStart());
			scrumFactBase.setSprintValue(sprint, "sprint-end",
					config.getSprintEnd());
		}
		for (ITeamStatistics teamStats : sprintStatistics
				.getTeamStatistics()) {
			serializeTeamStatistics(config, teamStats, scrumFactBase);
		}
		for (IReleaseStatistics releaseStats : sprintStatistics
				.getReleaseStatistics()) {
			serializeReleaseStatistics(sprintStatistics, releaseStats,
					scrumFactBase);
		}
	}

	private void serializeTeamStatistics(IScrumConfig config,
			ITeamStatistics teamStats, IScrumFactBase scrumFactBase)
			throws ParseException {
		final boolean isStart = config.getSprintPhase() == SprintPhase.start;
		final String sprint = config.getCurrentSprint();
		final ITeam team = teamStats.getTeam();
		config.getLog().info("serializing statistics of team " + team);
		if (isStart) {
			scrumFactBase.setSprintTeamValue(sprint, team, "team-capacity",
					team.getTeamCapacity());
		}
		scrumFactBase.setSprintTeamValue(sprint, team,
				"estimated-planned-work",
				teamStats.getEstimatedPlannedWork());
		scrumFactBase.setSprintTeamValue(sprint, team,
				"remaining-planned-work",
				teamStats.getRemainingPlannedWork());
		scrumFactBase.setSprintTeamValue(sprint, team,
				"estimated-planned-done",
				teamStats.getEstimatedPlannedDone());
		scrumFactBase.setSprintTeamValue(sprint, team, "velocity",
				teamStats.getVelocity());
		scrumFactBase.setSprintTeamValue(sprint, team,
				"normalized-velocity",
				teamStats.getNormalizedVelocity());
		scrumFactBase.setSprintTeamValue(sprint, team, "done-items",
				teamStats.getDoneItems());
		scrumFactBase.setSprintTeamValue(sprint, team,
				"done-user-stories", teamStats.getDoneUserStories());
		scrumFactBase.setSprintTeamValue(sprint, team,
				"estimated-focus-factor", teamStats.getEstimatedFocusFactor());
		scrumFactBase.setSprintTeamValue(sprint, team,
				"computed-focus-factor", teamStats.getComputedFocusFactor());
		// The start phase lays out the ideal line; every other phase adds real measurements
		// against it.
		if (isStart) {
			createIdealProgress(config, teamStats, scrumFactBase);
		} else {
			plotRealProgress(config, teamStats, scrumFactBase);
		}
	}

	private void createIdealProgress(IScrumConfig config,
			ITeamStatistics teamStats, IScrumFactBase scrumFactBase)
			throws ParseException {
		final ITeam team = teamStats.getTeam();
		final String sprintStart = config.getSprintStart();
		final String sprintEnd = config.getSprintEnd();
		config.getLog().info("plotting ideal progress");
		// The ideal trend is cleared and rebuilt. For example, a sprint from a Monday to the next
		// week's Friday gets the planned work on the Monday, null on the eight weekdays between,
		// and 0 on the Friday.
		Map<String, Number> idealProgressTrendValues = getIdealProgressTrendValues(
				config, team, scrumFactBase, true);
		idealProgressTrendValues.put(sprintStart,
				teamStats.getEstimatedPlannedWork());
		// The start day is skipped because it already holds the planned work, and before() stops
		// ahead of the end day, which gets 0 below.
		Date curDate = DateUtils.nextDay(TREND_DATE_FORMAT.parse(sprintStart));
		final Date endDate = TREND_DATE_FORMAT.parse(sprintEnd);
		for (; curDate.before(endDate); curDate = DateUtils.nextDay(curDate)) {
			final int weekDay = DateUtils.getDayOfWeek(curDate);
			// Keeps only values strictly between Calendar.SUNDAY and Calendar.SATURDAY, which are
			// Monday to Friday in Calendar numbering, so weekends get no key.
			if (weekDay > Calendar.SUNDAY && weekDay < Calendar.SATURDAY) {
				idealProgressTrendValues.put(TREND_DATE_FORMAT.format(curDate),
						null);
			}
		}
		// The start and end keys are written whatever their weekday.
		idealProgressTrendValues.put(sprintEnd, 0.0f);
	}

	private Map<String, Number> getIdealProgressTrendValues(IScrumConfig config,
			ITeam team, IScrumFactBase scrumFactBase, boolean clear) {
		final String sprint = config.getCurrentSprint();
		return scrumFactBase.getSprintTeamTrend(sprint, team, "ideal-progress",
				config.getIdealProgressLabel(), clear);
	}

	private void plotRealProgress(IScrumConfig config,
			ITeamStatistics teamStats, IScrumFactBase scrumFactBase) {
		final String sprint = config.getCurrentSprint();
		final ITeam team = teamStats.getTeam();
		final String sprintDayStart = config.getSprintDayStart();
		final float remainingPlannedWork = teamStats.getRemainingPlannedWork();
		config.getLog().info("plotting real progress and prediction");
		// The ideal and real trends are read without clearing so earlier days stay, and the
		// prediction is cleared because it is redrawn from today on each run.
		Map<String, Number> idealProgressTrendValues = getIdealProgressTrendValues(
				config, team, scrumFactBase, false);
		Map<String, Number> realProgressTrendValues = scrumFactBase
				.getSprintTeamTrend(sprint, team, "real-progress",
						config.getRealProgressLabel(), false);
		Map<String, Number> realPredictionTrendValues = scrumFactBase
				.getSprintTeamTrend(sprint, team, "real-prediction",
						config.getRealPredictionLabel(), true);
		final Date curDate = now();
		final String curDateStr = TREND_DATE_FORMAT.format(curDate);
		// Today is recorded only if it is a key of the ideal trend, so weekends and days outside
		// the sprint are skipped. The first run of the day writes the value. After that, only runs
		// before the configured day start replace it, so after that time the day's value stays
		// fixed.
		if (idealProgressTrendValues.containsKey(curDateStr)
				&& (!realProgressTrendValues.containsKey(curDateStr) || isBeforeDateStart(sprintDayStart))) {
			realProgressTrendValues.put(curDateStr, remainingPlannedWork);
		}
		String predKey = null;
		boolean onCurrent = false;
		// Relies on the ideal map's iteration order to find the key that follows today. If today
		// is the last key or is absent, predKey stays null.
		for (String idealKey : idealProgressTrendValues.keySet()) {
			if (onCurrent) {
				predKey = idealKey;
				break;
			}
			if (curDateStr.equals(idealKey)) {
				final Number currentReal = realProgressTrendValues
						.get(curDateStr);
				realPredictionTrendValues.put(curDateStr, currentReal);
				onCurrent = true;
			}
		}
		// The prediction is a flat step: today's real value and the next working day both show the
		// current remaining work.
		if (predKey != null) {
			realPredictionTrendValues.put(predKey, remainingPlannedWork);
		}
	}

	private void serializeReleaseStatistics(
			ISprintStatistics sprintStatistics,
			IReleaseStatistics releaseStats, IScrumFactBase scrumFactBase) {
		final IScrumConfig config = sprintStatistics.getScrumConfig();
		final String sprint = config.getCurrentSprint();
		final IRelease release = releaseStats.getRelease();
		config.getLog().info("serializing statistics of release " + release);
		// Remaining release work is stored both under this sprint and as the release's latest
		// value.
		scrumFactBase.setSprintReleaseValue(sprint, release,
				"remaining-release-work",
				releaseStats.getRemainingReleaseWork());
		scrumFactBase.setReleaseValue(release, "remaining-release-work",
				releaseStats.getRemainingReleaseWork());
		// The point for this sprint is added to the release progress first, so the forecasts below
		// start from it and count it.
		ReleaseWorkPoint remainingReleaseWorkPoint = plotRemainingReleaseWork(config,
				releaseStats, scrumFactBase);
		plotReleasePrediction(config, releaseStats, scrumFactBase,
				remainingReleaseWorkPoint);
		plotReleaseCapacity(sprintStatistics, releaseStats, scrumFactBase,
				remainingReleaseWorkPoint);
		// The velocity forecast is drawn only when the last sprint's velocity is positive.
		if (sprintStatistics.getLastSprintVelocity() > 0) {
			plotReleaseVelocity(sprintStatistics, releaseStats, scrumFactBase,
					remainingReleaseWorkPoint);
		}
		plotReleasePlan(config, releaseStats, scrumFactBase,
				remainingReleaseWorkPoint);
	}
	
	/**
	 * Holds the key and remaining work of this sprint's point on the release trends.
	 */
	private static final class ReleaseWorkPoint {
		String key;
		float work;

		public ReleaseWorkPoint(String key, float work) {
			this.key = key;
			this.work = work;
		}
	}

	private ReleaseWorkPoint plotRemainingReleaseWork(IScrumConfig config,
			IReleaseStatistics releaseStats, IScrumFactBase scrumFactBase) {
		final String sprint = config.getCurrentSprint();
		final IRelease release = releaseStats.getRelease();
		final String sprintEnd = config.getSprintEnd();
		final float remainingReleaseWork = releaseStats.getRemainingReleaseWork();
		config.getLog().info("plotting remaining release work");
		Map<String, Number> trendValues = getReleaseProgressTrendValues(config,
				release, scrumFactBase);
		// The key joins the sprint end and the sprint name, so running twice in one sprint
		// overwrites the point instead of adding another.
		ReleaseWorkPoint ret = new ReleaseWorkPoint(sprintEnd + " (" + sprint + ")",
				remainingReleaseWork);
		trendValues.put(ret.key, ret.work);
		return ret;
	}

	private Map<String, Number> getReleaseProgressTrendValues(
			IScrumConfig config, IRelease release, IScrumFactBase scrumFactBase) {
		// Never cleared, so release progress gathers one point per sprint.
		return scrumFactBase.getReleaseTrend(release, "release-progress",
				config.getReleaseProgressLabel(), false);
	}
	
	private void plotReleasePrediction(IScrumConfig config,
			IReleaseStatistics releaseStats,
			IScrumFactBase scrumFactBase, ReleaseWorkPoint lastReal) {
		final IRelease release = releaseStats.getRelease();
		config.getLog().info(
				"plotting remaining release work prediction based on past values");
		Map<String, Number> progress = getReleaseProgressTrendValues(config,
				release, scrumFactBase);
		final SimpleRegression regression = new SimpleRegression();
		int i = 0;
		// Keys starting with "~" are removed from the progress map through the iterator, which
		// allows removal while iterating. Each remaining point becomes x = index and y = remaining
		// work.
		for (Iterator<Entry<String, Number>> it = progress.entrySet().iterator(); it
				.hasNext();) {
			final Entry<String, Number> progressEntry = it.next();
			// keys starting with "~" are predicted points, not real ones
			if (progressEntry.getKey().startsWith("~")) {
				it.remove();
				continue;
			}
			regression.addData(i, progressEntry.getValue().doubleValue());
			i++;
		}
		// SimpleRegression gives a NaN intercept with fewer than two observations, so at least two
		// real sprints are needed.
		if (!Double.isNaN(regression.getIntercept())) {
			final Map<String, Number> prediction = scrumFactBase
					.getReleaseTrend(release, "release-prediction",
							config.getReleasePredictionLabel(), true);
			prediction.put(lastReal.key, lastReal.work);
			// -intercept/slope is the index where the line reaches zero. Subtracting the last real
			// index (size - 1) gives the number of sprints still needed, capped at 99. For
			// example, 100, 80, 60 give slope -20 and intercept 100, so the root is 5 and 5 - 3 +
			// 1 = 3. A rising line has a negative root and yields no predicted points.
			final int sprintsToRelease = Math.min(99,(int) Math.ceil(-regression
					.getIntercept() / regression.getSlope())
					- progress.size() + 1);
			if (sprintsToRelease > 0) {
				for (int j = 1; j < sprintsToRelease; j++) {
					// PRED_FORMAT pads j to two characters, so 1 gives "~ + 1" and 12 gives "~
					// +12". The leading "~" is what marks predicted keys.
					prediction.put(String.format(PRED_FORMAT, j), null);
				}
				prediction.put(String.format(PRED_FORMAT, sprintsToRelease), 0f);
			}
			config.getLog()
					.info("predicted sprints to release according to past values: "
							+ sprintsToRelease);
		} else {
			config.getLog().info("not enough sprints for release prediction");
		}
	}

	private void plotReleaseCapacity(ISprintStatistics sprintStatistics,
			IReleaseStatistics releaseStats,
			IScrumFactBase scrumFactBase, ReleaseWorkPoint lastReal) {
		IScrumConfig config = sprintStatistics.getScrumConfig();
		final boolean useStoryPoints = config.getWorkCalculationType() == WorkCalculationType.storyPoints;
		config.getLog().info(
				"plotting remaining release work prediction based on current teams capacity");
		// The summed team capacity is scaled by the configured factor. With story points it is
		// multiplied by the day length converted from milliseconds to hours, so 28,800,000 ms
		// gives a factor of 8.
		float teamCapacity = sprintStatistics.getTeamCapacitySum() * config.getTeamCapacityFactor();
		if (useStoryPoints) {
			teamCapacity *= config.getDayLength() / 1000l / 60l / 60l;
		}
		plotReleaseOneValuePrediction(sprintStatistics, releaseStats,
				scrumFactBase, config.getReleaseCapacityLabel(), lastReal,
				teamCapacity, "release-capacity", "current capacity");
	}

	private void plotReleaseVelocity(ISprintStatistics sprintStatistics,
			IReleaseStatistics releaseStats, IScrumFactBase scrumFactBase,
			ReleaseWorkPoint lastReal) {
		IScrumConfig config = sprintStatistics.getScrumConfig();
		config.getLog().info(
				"plotting remaining release work prediction based on last sprint's velocity");
		plotReleaseOneValuePrediction(sprintStatistics, releaseStats,
				scrumFactBase, config.getReleaseVelocityLabel(), lastReal,
				sprintStatistics.getLastSprintVelocity(), "release-velocity",
				"last sprint velocity");
	}

	private void plotReleaseOneValuePrediction(
			ISprintStatistics sprintStatistics, IReleaseStatistics releaseStats,
			IScrumFactBase scrumFactBase, String label,
			ReleaseWorkPoint lastReal, float value, String factName,
			String logDesc) {
		final IScrumConfig config = sprintStatistics.getScrumConfig();
		final IRelease release = releaseStats.getRelease();
		final Map<String, Number> trend = scrumFactBase.getReleaseTrend(release, factName,
				label, true);
		// For example, 45 remaining at 20 per sprint gives 3: "~ + 1" and "~ + 2" hold null as
		// gaps, and "~ + 3" holds 0. A value of 0 never finishes the release: nothing is predicted.
		final int sprintsToRelease = value > 0 ? (int) Math.ceil(lastReal.work / value) : 0;
		trend.put(lastReal.key, lastReal.work);
		if (sprintsToRelease > 0) {
			for (int j = 1; j < sprintsToRelease; j++) {
				trend.put(String.format(PRED_FORMAT, j), null);
			}
			trend.put(String.format(PRED_FORMAT, sprintsToRelease), 0f);
		}
		config.getLog().info(
				"predicted sprints to release according to " + logDesc + " "
						+ value + ": " + sprintsToRelease);
	}

	private void plotReleasePlan(IScrumConfig config,
			IReleaseStatistics releaseStats,
			IScrumFactBase scrumFactBase, ReleaseWorkPoint lastReal) {
		final IRelease release = releaseStats.getRelease();
		config.getLog().info("plotting release plan");
		Map<String, Number> plan = scrumFactBase.getReleaseTrend(release, "release-plan",
				config.getReleasePlanLabel(), true);
		Map<String, Number> releaseProgressTrendValues = getReleaseProgressTrendValues(config, release, scrumFactBase);
		// Subtracts the real progress points, which include this sprint's point and no longer hold
		// "~" keys after plotReleasePrediction. For example, 6 planned sprints and 4 points give
		// 2, so "~ + 1" is null and "~ + 2" is 0. A result of zero or less adds no points.
		int sprintsToRelease = release.getPlannedSprintsToRelease();
		sprintsToRelease -= releaseProgressTrendValues.size();
		plan.put(lastReal.key, lastReal.work);
		if (sprintsToRelease > 0) {
			for (int j = 1; j < sprintsToRelease; j++) {
				plan.put(String.format(PRED_FORMAT, j), null);
			}
			plan.put(String.format(PRED_FORMAT, sprintsToRelease), 0f);
		}
		config.getLog().info(
				"planned sprints to release: " + sprintsToRelease);		
	}

	protected Date now() {
		return new Date();
	}

	private static final String PRED_FORMAT = "~ +%1$2d"; 
	
	/**
	 * sprintDayStart must be "hours:minutes" with both parts integers; otherwise split or parseInt
	 * throws. Only the hour and minute of today are replaced, so seconds come from now. For
	 * example, "09:30" checked at 08:15 returns true.
	 */
	private boolean isBeforeDateStart(String sprintDayStart) {
		final Date now = now();
		final Calendar cal = Calendar.getInstance();
		cal.setTime(now);
		final String[] comps = sprintDayStart.split(":");
		final int hours = Integer.parseInt(comps[0]);
		final int mins = Integer.parseInt(comps[1]);
		cal.set(Calendar.HOUR_OF_DAY, hours);
		cal.set(Calendar.MINUTE, mins);
		return now.before(cal.getTime());
	}
}

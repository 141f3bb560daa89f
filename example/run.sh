#!/usr/bin/env bash
# Runs the example as the ALM server's build service would: builds and installs the plugins, makes
# example/target fresh, runs each part's goals on the projects P1 and P2 and then on their group G1,
# and lists what landed in the reports repository. Any failing step stops it with an error.
# Each part adds its goals in its own section below, with run_projects and run_group.
set -euo pipefail

ROOT=$(cd "$(dirname "$0")/.." && pwd)
EXAMPLE=$ROOT/example
TARGET=$EXAMPLE/target
RR=$TARGET/rr
WORK=$TARGET/work
SVNREPO=$TARGET/svnrepo
SVN_PROPERTIES=$TARGET/svn.properties

# ---- Settings: every -D property the build service hands a run (shared/DESIGN.md, Settings)
SETTINGS=(
  -Dcydevia.build.calc.support.0=admin
  -Dcydevia.build.calc.support.1=admin
  "-Dcydevia.build.calc.support.2=file://$EXAMPLE/server"
  "-Dcydevia.build.calc.support.3=$SVN_PROPERTIES"
  "-Dcydevia.build.calc.support.4=$WORK"
  -Dcydevia.build.calc.support.5=20240101120000
  "-Dcydevia.build.calc.support.file=$EXAMPLE/calc-support.properties"
  "-Dcydevia.reports.repository=$RR"
)
BUILDER=com.cydevia.maven:builder-maven-plugin
DEPLOY=com.cydevia.maven:deploy-maven-plugin

# run_projects GOAL...: runs Maven goals on the projects P1 and P2 of the group reactor
run_projects() {
  echo ">>> projects P1, P2: $*"
  mvn -B -q -f "$EXAMPLE/pom.xml" -pl p1,p2 "${SETTINGS[@]}" "$@"
}

# run_group GOAL...: runs Maven goals on the group G1 alone (its reactor without the modules)
run_group() {
  echo ">>> group G1: $*"
  mvn -B -q -f "$EXAMPLE/pom.xml" -N "${SETTINGS[@]}" "$@"
}

# ---- Build and install the plugins
echo ">>> building and installing the plugins"
(cd "$ROOT" && mvn -B -q install -DskipTests)

# ---- A fresh example/target: reports repository, work folder, SVN settings (.3)
rm -rf "$TARGET"
mkdir -p "$RR" "$WORK"
cat > "$SVN_PROPERTIES" <<EOF
repo=file://$SVNREPO
login=admin
password=admin
EOF

# ---- SVN repository (the ALM server stand-in's part): makes $SVNREPO before any goal runs
# Commits the lines of example/svn/commits in order over file://, each as its author with the files
# of example/svn/<revision>, and sets its date; the revisions are those of example/server's data.
echo ">>> SVN repository $SVNREPO"
SVNWC=$TARGET/svnwc
svnadmin create "$SVNREPO"
svn checkout -q "file://$SVNREPO" "$SVNWC"
grep -v '^#' "$EXAMPLE/svn/commits" | while read -r rev author date message; do
  cp -r "$EXAMPLE/svn/$rev/." "$SVNWC/"
  svn add -q --force "$SVNWC"
  svn commit -q --username "$author" -m "$message" "$SVNWC"
  [ "$(svnlook youngest "$SVNREPO")" = "$rev" ] || { echo "example/svn/commits: revision $rev out of order" >&2; exit 1; }
  date -u -d "$date" +%FT%T.000000Z > "$TARGET/svn.date"
  svnadmin setrevprop "$SVNREPO" -r "$rev" svn:date "$TARGET/svn.date"
done
svn log -q "file://$SVNREPO" | grep '^r'

# ---- 001 builder and 003 deploy: sources added to the build, reports deployed and registered
run_projects "$BUILDER:addSources" compile "$BUILDER:deployReports" "$DEPLOY:deploy"
run_group "$BUILDER:deployReports"
echo "compiled from the source folder that addSources added to P1: $(cd "$EXAMPLE/p1/target/classes" && find . -name '*.class')"

# ---- 002 base: the build service asks the plugins' platform provider about the projects
echo ">>> 002 platform provider, asked by the build service (example/host/PlatformHost.java)"
(cd "$ROOT" && mvn -B -q org.apache.maven.plugins:maven-dependency-plugin:3.8.1:build-classpath -pl 002_base \
  "-Dmdep.outputFile=$TARGET/host.classpath")
java -cp "$ROOT/002_base/target/classes:$(cat "$TARGET/host.classpath")" "$EXAMPLE/host/PlatformHost.java"

# ---- 004 livecmmi: each project's CMMI report, rated from its work items in the server's data
run_projects com.cydevia.maven:livecmmi-maven-plugin:report
for page in "$RR"/Groups/G1/P*/reports/html/livecmmi.html; do
  echo "livecmmi report: $page"
  sed -n 's/<\/\?h[12]>//gp' "$page"
done

# ---- 005 projectscore: the process-audit tool's fact bases (example/processaudit/<project>) placed
# into the projects' reports folders as that tool would; then the projects' test trends, the group's
# scores and test coverage, and the pages and the radar chart made from them
echo ">>> 005 process-audit fact bases into the projects' reports folders"
for p in P1 P2; do
  mkdir -p "$RR/Groups/G1/$p/reports/xml/processaudit/project-level"
  cp "$EXAMPLE/processaudit/$p/"*.xml "$RR/Groups/G1/$p/reports/xml/processaudit/project-level/"
done
PROJECTSCORE=com.cydevia.maven:projectscore-maven-plugin:1.0.0-SNAPSHOT
run_projects "$PROJECTSCORE:calculate"
run_group "$PROJECTSCORE:aggregate"
run_projects "$PROJECTSCORE:report"
run_group "$PROJECTSCORE:reportAggregated"
# what they wrote: the XML one element a line, the pages' scores (in page order)
for f in P1/ P2/ ""; do
  for x in html/qualitycentre-overview.html html/qualitycentre-portlet-inner.html; do
    test -s "$RR/Groups/G1/${f}reports/$x"
    echo "--- Groups/G1/${f}reports/$x, scores: $(grep -oE '[[:space:]>][0-9]+%[[:space:]<]' "$RR/Groups/G1/${f}reports/$x" | tr -d ' \t<>' | xargs)"
  done
done
for f in P1/reports/xml/processaudit/project-level/source-check-aggregate-trend.xml P2/reports/xml/processaudit/project-level/source-check-aggregate-trend.xml \
    reports/xml/processaudit/project-level/score-check.xml reports/xml/processaudit/project-level/source-check-aggregate-trend.xml \
    reports/charts/score-check-radar.xml; do
  echo "--- Groups/G1/$f"
  sed 's/></>\n</g' "$RR/Groups/G1/$f"
  echo
done

# ---- 006 trackeranalysis: work item metrics of each project (calculate, report), then of the group
# (aggregate, reportAggregated); the gauges are configured in the SVN repository's
# Groups/G1/.cydevia/reports/workitem-metrics.xml, the project pages in workitem-quality-report.xml
TRACKER=com.cydevia.maven:trackeranalysis-maven-plugin
run_projects "$TRACKER:calculate" "$TRACKER:report"
run_group "$TRACKER:aggregate" "$TRACKER:reportAggregated"
# each fact of a stored work item fact base: its id, its value and its score (category) if any
for facts in P1/reports P2/reports reports; do
  echo "--- $facts/xml/workitems-data.xml"
  tr -d '\n' < "$RR/Groups/G1/$facts/xml/workitems-data.xml" | sed 's#<\(fact\|structure\) #\n#g' | awk -F'"' 'NR > 2 {
    line = $2
    if (match($0, /<value[^>]*>[^<]*/)) { v = substr($0, RSTART, RLENGTH); sub(/.*>/, "", v); line = line " = " v }
    if (match($0, /name="score">[^<]*/)) line = line ", score " substr($0, RSTART + 13, RLENGTH - 13)
    if (match($0, /name="score-category">[^<]*/)) line = line " (" substr($0, RSTART + 22, RLENGTH - 22) ")"
    print line }'
done
echo "--- the group's radar chart: $(cat "$RR/Groups/G1/reports/charts/workitems-qc-radar.xml")"

# ---- 007 repoanalysis: SVN statistics of each project (files, changes, developers), folded into the
# group with the summed file count, and the group's pie chart of project sizes
REPOANALYSIS=com.cydevia.maven:repoanalysis-maven-plugin
run_projects "$REPOANALYSIS:calculate"
run_group "$REPOANALYSIS:aggregate"
run_projects "$REPOANALYSIS:report"
run_group "$REPOANALYSIS:reportAggregated"
for written in P1/reports/xml/repo-analysis.xml P1/reports/xml/repo-trend.xml P2/reports/xml/repo-analysis.xml \
    P2/reports/xml/repo-trend.xml reports/xml/repo-analysis.xml reports/charts/repo-statistics-Pie3D.xml; do
  echo "--- Groups/G1/$written"
  sed 's/></>\n</g' "$RR/Groups/G1/$written"
  echo
done

# ---- 008 scrum: each project's scrum-data as the goal stored it in the last sprint (example/scrum)
# placed into its reports folder, then the current sprint's figures from the admin pages in SVN
echo ">>> 008 scrum: the last sprint's scrum-data into the projects' reports folders"
for p in P1 P2; do
  mkdir -p "$RR/Groups/G1/$p/reports/xml"
  cp "$EXAMPLE/scrum/$p/scrum-data.xml" "$RR/Groups/G1/$p/reports/xml/"
done
run_projects com.cydevia.maven:scrum-maven-plugin:calculate
for p in P1 P2; do
  grep -q 'id="R1/release-prediction"' "$RR/Groups/G1/$p/reports/xml/scrum-data.xml" ||
    { echo "scrum:calculate stored no release prediction for $p" >&2; exit 1; }
  echo "--- Groups/G1/$p/reports/xml/scrum-data.xml"
  sed 's/></>\n</g' "$RR/Groups/G1/$p/reports/xml/scrum-data.xml"
  echo
done

# ---- What landed in the reports repository
echo ">>> reports repository $RR"
(cd "$RR" && find . -type f | sort)
for registry in $(cd "$RR" && find . -name reports.xml | sort); do
  echo "--- $registry"
  cat "$RR/$registry"
  echo
done

/*
 * Turns a baseball box-score JSON object into a game summary, team records, per-team inning and
 * detail rows, and per-player stat lists, then serves them through getters and one method that
 * fills two TextViews. The constructor fills everything in a fixed order. First comes the summary,
 * which also decides the winner. Then come team ranks, inning rows and team detail rows. Last come
 * the player lists, built by crossing detailPersonList with detailInningList. Getters depend on
 * construction having reached their step, and teams are matched by the exact name strings from the
 * summary.
 */
package kr.co.telrira.redss.app.data;

import android.graphics.Color;
import android.widget.TextView;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import kr.co.telrira.redss.app.R;
import kr.co.telrira.redss.app.util.JKJsonUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BoxScoreData {

    /**
     * Winner's team name as set by setWinTeam, or "" on a tie; the pitcher getters compare it
     * against HOME and VISIT.
     */
    private String winTeam;
    private int arrowUp = R.drawable.box_arrow_up;
    private int arrowDown = R.drawable.box_arrow_down;
    /**
     * Highlight colour that setTeamRecordView applies to whichever side has the better value for
     * the chosen stat.
     */
    private int tintColor = Color.parseColor("#ef2626");
    private List<Object> teamrankList;
    private List<Object> inningList;
    /**
     * Column-to-value map of the inningList row whose BHOME is "1"; any other row goes to
     * awayInningData, and if several rows match, the last one wins.
     */
    private Map homeInningData;
    private Map awayInningData;
    private List<Object> detailList;
    /**
     * Rows from detailList split by TB, with "B" as home and any other value as away;
     * setTeamRecordView reads its stat counts from these two maps.
     */
    private Map homeDetailData;
    private Map awayDetailData;
    private JSONArray ectList;
    /**
     * Kept as fields because setDetailPersonData reads them directly, so both must be assigned
     * before that method runs.
     */
    JSONArray detailPersonArray;
    JSONArray detailInningArray;
    /**
     * One list per stat and side, each entry a map of GUBUN, TB, PCODE, INN, NAME and CNT, sorted
     * by CNT with the highest first.
     */
    private List<Map> homeHITList;
    private List<Map> homeH2List;
    private List<Map> homeHRList;
    private List<Map> homeKKList;
    private List<Map> awayKKList;
    private List<Map> homeSBList;
    private List<Map> homeERRList;
    private List<Map> homeLOBList;
    private List<Map> awayHITList;
    private List<Map> awayH2List;
    private List<Map> awayHRList;
    private List<Map> awaySBList;
    private List<Map> awayERRList;
    private List<Map> awayLOBList;

    // 요약정보
    private InfoData infoData;

    // 요약정보 클래스
    private class InfoData{
        /**
         * Gson fills these by matching JSON keys to field names exactly, so the names must match
         * the summaryList keys; a missing key leaves a String null and an int 0.
         */
        String GMTM;
        String STTM;
        String ENTM;
        String STADIUM;
        String WIN_PITCHER; // 승리 투수
        String LOSE_PITCHER; // 패배 투수
        String SAVE_PITCHER; // 세이브 투수
        int CROWD;
        String HOME; // 홈 팀
        String VISIT; // 방문 팀
        int HSCORE; // 홈 팀 점수
        int VSCORE; // 방문 팀 점수
        int HLOGO; // 홈 팀 로고
        int VLOGO; // 방문 팀 로고
    }

    /**
     * org.json's getJSONArray throws JSONException when a key is missing or is not an array. That
     * skips every later step, so for partial input the order below decides which fields get
     * filled.
     */
    public BoxScoreData(JSONObject boxScoreObject) {
        try {
            JSONArray summaryArray = boxScoreObject.getJSONArray("summaryList");
            if(summaryArray != null) {
                // Only the first summary row is read; an empty array throws here and nothing else
                // is parsed.
                String SUMMARYSTR = summaryArray.getJSONObject(0).toString();
                Gson gson = new Gson();
                infoData = gson.fromJson(SUMMARYSTR, InfoData.class);
                // Runs after Gson so that the scores it compares are already present.
                setWinTeam();
            }
            JSONArray teamrankArray = boxScoreObject.getJSONArray("teamrankList");
            if(teamrankArray != null) {
                teamrankList = JKJsonUtil.toList(teamrankArray);
            }
            JSONArray inningArray = boxScoreObject.getJSONArray("inningList");
            if(inningArray != null) {
                inningList = JKJsonUtil.toList(inningArray);
                // Called only after inningList is assigned, because it iterates that field.
                setTeamInningData();
            }
            JSONArray detailArray = boxScoreObject.getJSONArray("detailList");
            if(detailArray != null) {
                detailList = JKJsonUtil.toList(detailArray);
                setDetailData();
            }
            // Both arrays are stored before setDetailPersonData is called, since it takes no
            // parameters.
            detailPersonArray = boxScoreObject.getJSONArray("detailPersonList");
            detailInningArray = boxScoreObject.getJSONArray("detailInningList");
            setDetailPersonData();
            JSONArray ectArray = boxScoreObject.getJSONArray("ectList");
            if(ectArray != null) {
                ectList = ectArray;
            }
        } catch (JSONException e) {
            // Parsing stops at the first error, and fields from earlier steps keep their values.
            e.printStackTrace();
        }
    }

    /**
     * 승리 팀 반환
     */
    public String getWinTeam() {
        // The empty winTeam set on a tie gives "", no winner.
        return infoData.HOME.equals(winTeam) ? "home" : infoData.VISIT.equals(winTeam) ? "visit" : "";
    }

    /**
     * 팀별 이닝 데이터 반환
     */
    public Map getHomeInningData() {
        // Stays null until some inningList row with BHOME "1" has been parsed.
        return homeInningData;
    }

    public Map getAwayInningData() {
        return awayInningData;
    }

    /**
     * 홈팀 정보 반환
     */
    public int getHomeLogo() {
        // Yields 0 for a team name that getTeamLoge does not list.
        return getTeamLoge(infoData.HOME);
    }

    public String getHomeTeamName(){
        return infoData.HOME;
    }

    public String getHomeAverage() {
        // Gives "" when the home name matches no TEAM in teamrankList.
        return getTeamAverage(infoData.HOME);
    }

    /**
     * 요약기록 정보 반환
     */
    public String getCrowd() {
        return String.valueOf(infoData.CROWD);
    }

    public String getStartTime() {
        return infoData.STTM;
    }

    public String getEndTime() {
        return infoData.ENTM;
    }

    public String getHomePitcher() {
        String pitcher;
        // When home won, it shows the winner plus the saver if one is given. Otherwise it shows
        // the loser, including on a tie where winTeam is "". Example: WIN_PITCHER "P1" with
        // SAVE_PITCHER "" gives "P1(승) " with a trailing space.
        if(winTeam.equals(infoData.HOME)) {
            // 승, 세 투수
            pitcher = infoData.WIN_PITCHER+"(승) " + (infoData.SAVE_PITCHER.equals("") ? "" : infoData.SAVE_PITCHER+"(세)");
        } else {
            // 패 투수
            pitcher = infoData.LOSE_PITCHER.equals("") ? "" : infoData.LOSE_PITCHER+"(패)";
        }
        return pitcher;
    }

    /**
     * 원정 팀 정보 반환
     */
    public int getAwayLogo() {
        return getTeamLoge(infoData.VISIT);
    }

    public String getAwayTeamName(){
        return infoData.VISIT;
    }

    public String getAwayAverage() {
        return getTeamAverage(infoData.VISIT);
    }

    public String getAwayPitcher() {
        String pitcher;
        // Mirrors getHomePitcher with VISIT in place of HOME.
        if(winTeam.equals(infoData.VISIT)) {
            // 승, 세 투수
            pitcher = infoData.WIN_PITCHER+"(승) " + (infoData.SAVE_PITCHER.equals("") ? "" : infoData.SAVE_PITCHER+"(세)");
        } else {
            // 패 투수
            pitcher = infoData.LOSE_PITCHER.equals("") ? "" : infoData.LOSE_PITCHER+"(패)";
        }
        return pitcher;
    }

    /**
     * 게임 정보 반환
     */
    public String getGameDateTime(){
        return "경기시간 "+infoData.GMTM;
    }

    public String getGameScore(){
        // Puts the visiting score first, so away 3 and home 5 reads "3 : 5".
        return infoData.VSCORE+" : "+infoData.HSCORE;
    }

    public String getGamePlace(){
        return infoData.STADIUM;
    }

    public List<Map> getHomeHITList() {
        // Each list getter returns the field itself, so changes a caller makes show up in this
        // object.
        return homeHITList;
    }

    public List<Map> getHomeH2List() {
        return homeH2List;
    }

    public List<Map> getHomeHRList() {
        return homeHRList;
    }

    public List<Map> getHomeKKList() {
        return homeKKList;
    }

    public List<Map> getHomeSBList() {
        return homeSBList;
    }

    public List<Map> getHomeERRList() {
        return homeERRList;
    }

    public List<Map> getHomeLOBList() {
        return homeLOBList;
    }


    public List<Map> getAwayHITList() {
        return awayHITList;
    }

    public List<Map> getAwayH2List() {
        return awayH2List;
    }

    public List<Map> getAwayHRList() {
        return awayHRList;
    }

    public List<Map> getAwayKKList() {
        return awayKKList;
    }

    public List<Map> getAwaySBList() {
        return awaySBList;
    }

    public List<Map> getAwayERRList() {
        return awayERRList;
    }

    public List<Map> getAwayLOBList() {
        return awayLOBList;
    }

    public JSONArray getEctList() {
        return ectList;
    }

    /**
     * 팀 기록 정보 텍스트 설정
     * @param awayTeamTxt
     * @param homeTeamTxt
     * @param gubun
     */
    public void setTeamRecordView(TextView awayTeamTxt, TextView homeTeamTxt, String gubun) {
        // gubun must be one of HIT, ERR, H2, HR, KK, LOB or SB; any other value leaves both
        // strings empty and Integer.parseInt throws NumberFormatException.
        String away = "";
        String home = "";

        if("HIT".equals(gubun)) {
            // Reads from the TB-split detail maps, so setDetailData must have filled both, and
            // each must hold the key.
            away = awayDetailData.get("HIT").toString();
            home = homeDetailData.get("HIT").toString();
        } else if("ERR".equals(gubun)) {
            away = awayDetailData.get("ERR").toString();
            home = homeDetailData.get("ERR").toString();
        } else if("H2".equals(gubun)) {
            away = awayDetailData.get("H2").toString();
            home = homeDetailData.get("H2").toString();
        } else if("HR".equals(gubun)) {
            away = awayDetailData.get("HR").toString();
            home = homeDetailData.get("HR").toString();
        } else if("KK".equals(gubun)) {
            away = awayDetailData.get("KK").toString();
            home = homeDetailData.get("KK").toString();
        } else if("LOB".equals(gubun)) {
            away = awayDetailData.get("LOB").toString();
            home = homeDetailData.get("LOB").toString();
        } else if("SB".equals(gubun)) {
            away = awayDetailData.get("SB").toString();
            home = homeDetailData.get("SB").toString();
        }

        // Parsed only for the comparison below; the original strings are what gets displayed.
        int awayValue = Integer.parseInt(away);
        int homeValue = Integer.parseInt(home);

        awayTeamTxt.setText(away);
        homeTeamTxt.setText(home);

        // ERR and LOB count against a team, so the lower side is tinted, while for every other
        // stat the higher side is. Example: ERR away 2, home 0 tints home; HIT away 8, home 5
        // tints away; equal values tint neither. The method only sets a colour and never clears
        // one, so a reused view keeps any earlier tint.
        if("ERR".equals(gubun) && awayValue > homeValue) {
            homeTeamTxt.setTextColor(tintColor);
        } else if("ERR".equals(gubun) && awayValue < homeValue) {
            awayTeamTxt.setTextColor(tintColor);
        } else if("LOB".equals(gubun) && awayValue > homeValue) {
            homeTeamTxt.setTextColor(tintColor);
        } else if("LOB".equals(gubun) && awayValue < homeValue) {
            awayTeamTxt.setTextColor(tintColor);
        } else if(!("ERR".equals(gubun) || "LOB".equals(gubun)) && awayValue > homeValue) {
            awayTeamTxt.setTextColor(tintColor);
        } else if(!("ERR".equals(gubun) || "LOB".equals(gubun)) && awayValue < homeValue) {
            homeTeamTxt.setTextColor(tintColor);
        }

    }


    /**
     * 승리 팀 설정
     */
    private void setWinTeam() {
        // Here home holds the visiting score and away holds the home score. Example: VSCORE 4,
        // HSCORE 2 gives VISIT, 2 to 4 gives HOME, and 3 to 3 gives "".
        int home = infoData.VSCORE;
        int away = infoData.HSCORE;

        if(home > away)
            winTeam = infoData.VISIT;
        else if(home == away)
            winTeam = "";
        else
            winTeam = infoData.HOME;
    }

    /**
     * 팀 전적 정보 반환
     */
    private String getTeamAverage(String team) {
        String average = "";
        // Scans every row by reparsing each element's toString as JSON; if several rows share a
        // name, the last one wins. Example: WIN 10, SAME 1, LOSE 5 gives "10승 1무 5패".
        for (int i = 0; i < teamrankList.size(); i++) {
            String rank = teamrankList.get(i).toString();
            try {
                JSONObject jsonObject = new JSONObject(rank);
                String teamName = jsonObject.get("TEAM").toString();
                if(team.equals(teamName)){
                    average = jsonObject.get("WIN").toString() + "승 " + jsonObject.get("SAME").toString()+"무 "+jsonObject.get("LOSE").toString()+"패";
                }
            } catch (JSONException e) {
                // A row that fails to parse or lacks a key is skipped, and the scan goes on.
                e.printStackTrace();
            }
        }

        return average;
    }

    /**
     * 팀별 이닝데이터 설정
     */
    private void setTeamInningData() {
        for (int i = 0; i < inningList.size(); i++) {
            String inning = inningList.get(i).toString();
            try {
                JSONObject jsonObject = new JSONObject(inning);
                // Any BHOME value other than "1" counts as away.
                String homeYn = jsonObject.get("BHOME").toString();
                if("1".equals(homeYn))
                    homeInningData = JKJsonUtil.toMap(jsonObject);
                else
                    awayInningData = JKJsonUtil.toMap(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 팀별 상세정보 설정
     */
    private void setDetailData() {
        for (int i = 0; i < detailList.size(); i++) {
            String inning = detailList.get(i).toString();
            try {
                JSONObject jsonObject = new JSONObject(inning);
                // Only "B" marks home; every other TB value is treated as away.
                String homeYn = jsonObject.get("TB").toString();
                if("B".equals(homeYn)) // 홈
                    homeDetailData = JKJsonUtil.toMap(jsonObject);
                else
                    awayDetailData = JKJsonUtil.toMap(jsonObject);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 팀명으로 로고 반환
     */
    private int getTeamLoge(String team) {
        // Returns 0 for any name not listed, which Android treats as no resource.
        int LOGE = 0;

        if("두산".equals(team))
            LOGE = R.drawable.emblem_doosan;
        else if("KIA".equals(team))
            LOGE = R.drawable.emblem_kia;
        else if("롯데".equals(team))
            LOGE = R.drawable.emblem_lotte;
        else if("NC".equals(team))
            LOGE = R.drawable.emblem_nc;
        else if("SK".equals(team))
            LOGE = R.drawable.emblem_sk;
        else if("KT".equals(team))
            LOGE = R.drawable.emblem_kt;
        else if("LG".equals(team))
            LOGE = R.drawable.emblem_lg;
        else if("한화".equals(team))
            LOGE = R.drawable.emblem_hanhwa;
        else if("삼성".equals(team))
            LOGE = R.drawable.emblem_samsung;
        else if("넥센".equals(team))
            LOGE = R.drawable.emblem_nexen;

        return LOGE;
    }

    /**
     * 선수별 상세정보 설정
     */
    private void setDetailPersonData() {
        // 초기화
        homeHITList = new ArrayList<Map>();
        homeH2List = new ArrayList<Map>();
        homeHRList = new ArrayList<Map>();
        homeKKList = new ArrayList<Map>();
        homeSBList = new ArrayList<Map>();
        homeERRList = new ArrayList<Map>();
        homeLOBList = new ArrayList<Map>();

        awayHITList = new ArrayList<Map>();
        awayH2List = new ArrayList<Map>();
        awayHRList = new ArrayList<Map>();
        awayKKList = new ArrayList<Map>();
        awaySBList = new ArrayList<Map>();
        awayERRList = new ArrayList<Map>();
        awayLOBList = new ArrayList<Map>();
        // The lists were created before the try, so callers get empty lists rather than null when
        // the arrays are absent or a row fails.
        try {
            if(detailPersonArray != null && detailInningArray != null) {

                // Each person row is checked against every inning row. HIT, H2 and HR make one map
                // per inning row with the same PCODE and a GROUP_CODE of HIT, H23 or HR. So a
                // player hitting in innings 2 and 5 yields two HIT maps that differ only in INN.
                // KK, SB, ERR and LOB each make one map with an empty INN.
                for (int i = 0; i < detailPersonArray.length(); i++) {
                    JSONObject jsonObject = (JSONObject) detailPersonArray.get(i);
                    String gubun = jsonObject.get("GUBUN").toString(); // 종별
                    String tb = jsonObject.get("TB").toString(); // 홈
                    String pcode = jsonObject.get("PCODE").toString();
                    String name = jsonObject.get("NAME").toString(); // 이름
                    String cnt = jsonObject.get("CNT").toString(); // 기록횟수

                    for(int j=0; j < detailInningArray.length(); j++) {
                        // A new map for each inning row, so every entry added to a list is a
                        // distinct object.
                        Map map = new HashMap();
                        JSONObject inningObject = (JSONObject) detailInningArray.get(j);
                        String inn = inningObject.get("INN").toString(); // 이닝
                        String inn_pcode = inningObject.get("PCODE").toString();
                        String group_code = inningObject.get("GROUP_CODE").toString(); // 그룹종별

                        map.put("GUBUN", gubun);
                        map.put("TB", tb);
                        map.put("PCODE", pcode);
                        map.put("INN", inn);
                        map.put("NAME", name);
                        map.put("CNT", cnt);

                        // Note that GUBUN H2 pairs with GROUP_CODE H23, while HIT and HR pair with
                        // codes of the same name.
                        if("HIT".equals(gubun) && "HIT".equals(group_code) && pcode.equals(inn_pcode)){ // 안타
                            if("B".equals(tb))  // 홈
                                homeHITList.add(map);
                            else
                                awayHITList.add(map);
                        } else if("H2".equals(gubun) && "H23".equals(group_code) && pcode.equals(inn_pcode)) { // 2루타
                            if("B".equals(tb))  // 홈
                                homeH2List.add(map);
                            else
                                awayH2List.add(map);
                        } else if("HR".equals(gubun) && "HR".equals(group_code) && pcode.equals(inn_pcode)) {
                            if("B".equals(tb))  // 홈
                                homeHRList.add(map);
                            else
                                awayHRList.add(map);
                        }
                    }

                    Map nonInningMap = new HashMap();
                    nonInningMap.put("GUBUN", gubun);
                    nonInningMap.put("TB", tb);
                    nonInningMap.put("PCODE", pcode);
                    nonInningMap.put("INN", "");
                    nonInningMap.put("NAME", name);
                    nonInningMap.put("CNT", cnt);

                    if("KK".equals(gubun)) { // 타자삼진
                        if("B".equals(tb))
                            homeKKList.add(nonInningMap);
                        else
                            awayKKList.add(nonInningMap);
                    } else if("SB".equals(gubun)) { // 도루
                        if("B".equals(tb))
                            homeSBList.add(nonInningMap);
                        else
                            awaySBList.add(nonInningMap);
                    } else if("ERR".equals(gubun)) {
                        if("B".equals(tb))
                            homeERRList.add(nonInningMap);
                        else
                            awayERRList.add(nonInningMap);
                    } else if("LOB".equals(gubun)) {
                        if("B".equals(tb))
                            homeLOBList.add(nonInningMap);
                        else
                            awayLOBList.add(nonInningMap);
                    }
                }

                // All fourteen lists are sorted by CNT with the highest first. Collections.sort is
                // stable, so equal counts keep person order and then inning order. A non-integer
                // CNT throws, and lists after that point stay unsorted.
                MapComparator comparator = new MapComparator("CNT");
                Collections.sort(homeHITList, comparator);
                Collections.sort(homeH2List, comparator);
                Collections.sort(homeHRList, comparator);
                Collections.sort(homeKKList, comparator);
                Collections.sort(homeERRList, comparator);
                Collections.sort(homeSBList, comparator);
                Collections.sort(homeLOBList, comparator);

                Collections.sort(awayHITList, comparator);
                Collections.sort(awayH2List, comparator);
                Collections.sort(awayHRList, comparator);
                Collections.sort(awayKKList, comparator);
                Collections.sort(awayERRList, comparator);
                Collections.sort(awaySBList, comparator);
                Collections.sort(awayLOBList, comparator);

            }
        } catch (Exception e) {
            // Any exception ends filling, including a non-object array element failing the
            // JSONObject cast or a missing key; entries added so far remain.
            e.printStackTrace();
        }
    }



    /**
     * 키 값 기준 내림차순 정렬
     */
    class MapComparator implements Comparator<Map> {
        private final String key;

        public MapComparator(String key) {
            this.key = key;
        }

        @Override
        public int compare(Map first, Map second) {
            // The value's toString must be integer text, and a map without the key throws
            // NullPointerException.
            int firstValue = Integer.valueOf(first.get(key).toString());
            int secondValue = Integer.valueOf(second.get(key).toString());

            // The reversed results give descending order, so CNT 3 sorts before CNT 1.
            if (firstValue > secondValue)
                return -1; // 역순
            else if (firstValue < secondValue)
                return 1; // 역순
            return 0;
        }
    }
}

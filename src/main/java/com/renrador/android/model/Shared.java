/*
 * Holds a share id parsed from JSON, plus fixed share ids for app sections, report tabs and
 * notifications. getReportIdTarifId maps a report id to one of these share ids through a static
 * map that is filled on first use.
 */
package com.renrador.android.model;

import com.google.gson.annotations.Expose;

import java.util.HashMap;

public class Shared {
    @Expose
    Integer id;

    /**
     * These are boxed Integer values, so compare them with equals; == on Integer is reliable only
     * for cached values between -128 and 127, which excludes 181.
     */
    public final static Integer MONTIORING = 48;
    public final static Integer REPORTS = 50;
    public final static Integer DAYMAP = 53;

    public final static Integer REPORT_TAB_1_Детальный_отчет_объекта = 106;
    public final static Integer REPORT_TAB_1_0Время_в_движении = 7;
    public final static Integer REPORT_TAB_1_1Пробег_по_часам = 108;
    public final static Integer REPORT_TAB_1_2Маршруты_и_остановки = 109;
    public final static Integer REPORT_TAB_1_3Время_работы_мотора = 110;

    public final static Integer REPORT_TAB_2_Отчеты_за_месяц = 111;
    public final static Integer REPORT_TAB_2_0Эффективность_рабочего_времени = 112;
    public final static Integer REPORT_TAB_2_1Время_в_движении = 113;
    public final static Integer REPORT_TAB_2_2Пробег = 114;
    public final static Integer REPORT_TAB_2_3Остановки = 115;
    public final static Integer REPORT_TAB_2_4Маршруты_по_дням = 116;
    public final static Integer REPORT_TAB_2_5Время_работы_мотора = 117;

    public final static Integer REPORT_TAB_3_Отчеты_по_топливу = 68;
    public final static Integer REPORT_TAB_3_0Отчет_по_топливу = 101;
    public final static Integer REPORT_TAB_3_1Заправки_и_сливы_топлива = 102;

    public final static Integer REPORT_TAB_4_Графические_отчеты = 181;

    public final static Integer NOTIFICATIONS = 63;
    public final static Integer NOTIFICATIONS_Журнал_оповешаний = 64;

    /**
     * Static lookup filled lazily by the first getReportIdTarifId call; it has no synchronisation,
     * so that first call fills it in whichever thread makes it.
     */
    static HashMap<Integer, Integer> reportIdTarifId = new HashMap<>();

    /**
     * Maps a report id to the tariff share id it belongs to.
     * @param reportId - id of report that should be made.
     * @return tariff share id for the report, or -1 if there is none.
     */
    public static int getReportIdTarifId(int reportId) {
        // Fills the map only while it is empty, so the entries are added once; report ids 1 and 3
        // both map to the same tab share.
        if (reportIdTarifId.size() == 0) {
            reportIdTarifId.put(1, REPORT_TAB_1_0Время_в_движении);
            reportIdTarifId.put(2, REPORT_TAB_1_1Пробег_по_часам);
            reportIdTarifId.put(3, REPORT_TAB_1_0Время_в_движении);
            reportIdTarifId.put(7, REPORT_TAB_1_2Маршруты_и_остановки);
            reportIdTarifId.put(4, REPORT_TAB_1_3Время_работы_мотора);

            reportIdTarifId.put(31, REPORT_TAB_2_0Эффективность_рабочего_времени);
            reportIdTarifId.put(32, REPORT_TAB_2_1Время_в_движении);
            reportIdTarifId.put(35, REPORT_TAB_2_3Остановки);
            reportIdTarifId.put(33, REPORT_TAB_2_2Пробег);
            reportIdTarifId.put(36, REPORT_TAB_2_4Маршруты_по_дням);
            reportIdTarifId.put(34, REPORT_TAB_2_5Время_работы_мотора);

            reportIdTarifId.put(56, REPORT_TAB_3_0Отчет_по_топливу);
            reportIdTarifId.put(57, REPORT_TAB_3_1Заправки_и_сливы_топлива);
        }

        // Unknown report ids, such as 5, have no entry and return -1; report id 7 returns 109.
        Integer integer = reportIdTarifId.get(reportId);
        return integer == null ? -1 : integer;
    }

    public Integer getId() {
        return id;
    }
}

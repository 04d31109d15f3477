/*
 * Storage contract for reports addressed by title: lookup, listing for the current user, save,
 * delete, existence check and retrieval of the stored query.
 */
package renretia.c2.report.services;

import java.util.List;

import renretia.c2.report.model.Report;
import renretia.model.Query;

public interface ReportDAO {

    Report findByTitle(String title);

    List<Report> findByCurrentUser();

    Report save(Report report);

    boolean delete(Report report);

    boolean exists(String title);

    Query getQueryForReport(String name);

}

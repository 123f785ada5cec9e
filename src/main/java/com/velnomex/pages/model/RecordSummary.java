/*
 * Gathers per-type practice summaries from one JSON object, one ExerciseRecord for each of the
 * keys tblx, znlx, bxbl, zdlx, ndlx, yclx and zxlx. Each record is kept in its own field and also
 * added to summaries. The list follows that key order, so index 0 is tblx and index 6 is zxlx.
 */
package com.velnomex.pages.model;

import java.util.ArrayList;
import java.util.List;

import com.android.net.response.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class RecordSummary extends JsonResponseHandler {
    public ExerciseRecord tblxSummary;
    public ExerciseRecord znlxSummary;
    public ExerciseRecord bxblSummary;
    public ExerciseRecord zdlxSummary;
    public ExerciseRecord ndlxSummary;
    public ExerciseRecord yclxSummary;
    public ExerciseRecord zxlxSummary;
    public List<ExerciseRecord> summaries;
    @Override
    public void parseJson(JSONObject obj) throws JSONException {
        if (null != obj){
            // The list is recreated on each parse, so parsing again replaces the earlier entries
            // instead of adding to them.
            summaries = new ArrayList<>();
            tblxSummary = new ExerciseRecord();
            // A missing key passes null to ExerciseRecord, which keeps zero counts and a null
            // lastPapers. All seven entries therefore exist for any non-null obj.
            tblxSummary.parseJson(obj.optJSONObject("tblx"));
            znlxSummary = new ExerciseRecord();
            znlxSummary.parseJson(obj.optJSONObject("znlx"));
            bxblSummary = new ExerciseRecord();
            bxblSummary.parseJson(obj.optJSONObject("bxbl"));
            zdlxSummary = new ExerciseRecord();
            zdlxSummary.parseJson(obj.optJSONObject("zdlx"));
            ndlxSummary = new ExerciseRecord();
            ndlxSummary.parseJson(obj.optJSONObject("ndlx"));
            yclxSummary = new ExerciseRecord();
            yclxSummary.parseJson(obj.optJSONObject("yclx"));
            zxlxSummary = new ExerciseRecord();
            zxlxSummary.parseJson(obj.optJSONObject("zxlx"));

            summaries.add(tblxSummary);
            summaries.add(znlxSummary);
            summaries.add(bxblSummary);
            summaries.add(zdlxSummary);
            summaries.add(ndlxSummary);
            summaries.add(yclxSummary);
            summaries.add(zxlxSummary);
        }
    }
}

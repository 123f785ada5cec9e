/*
 * Reads wrong-question statistics for seven practice types, under the keys tblx, znlx, bxbl, zdlx,
 * ndlx, yclx and zxlx. For each type it builds a TypeBreakdown with a typeCode from 1 to 7, keeps
 * it in its own field and in typeStats, and appends that type's "all" value to allScores. The two
 * lists are parallel: index i in both refers to the type whose typeCode is i + 1.
 */
package com.velnomex.pages.model;

import java.util.ArrayList;
import java.util.List;

import com.android.net.response.JsonResponseHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class WrongTopicBean extends JsonResponseHandler {
    public List<TypeBreakdown> typeStats;
    public List<Integer> allScores;
    public TypeBreakdown tblxStats;
    public TypeBreakdown znlxStats;
    public TypeBreakdown bxblStats;
    public TypeBreakdown zdlxStats;
    public TypeBreakdown ndlxStats;
    public TypeBreakdown yclxStats;
    public TypeBreakdown zxlxStats;
    @Override
    public void parseJson(JSONObject obj) throws JSONException {
        if (null != obj){
            JSONObject tblx;
            // Both lists are recreated on each parse, so parsing again replaces them instead of
            // extending them.
            typeStats = new ArrayList<>();
            allScores = new ArrayList<>();
            tblx = obj.optJSONObject("tblx");
            tblxStats = new TypeBreakdown();
            // typeCode follows the key order, from tblx = 1 to zxlx = 7. Because
            // TypeBreakdown.parseJson never changes typeCode, it does not matter whether the code
            // is set before or after parsing.
            tblxStats.typeCode = 1;
            tblxStats.parseJson(tblx);
            typeStats.add(tblxStats);
            // "all" is read from the type's own object, not from the per-subject entries that
            // TypeBreakdown reads.
            allScores.add(tblx.optInt("all"));
            JSONObject znlx = obj.optJSONObject("znlx");
            znlxStats = new TypeBreakdown();
            znlxStats.typeCode = 2;
            znlxStats.parseJson(znlx);
            typeStats.add(znlxStats);
            allScores.add(znlx.optInt("all"));
            JSONObject bxbl = obj.optJSONObject("bxbl");
            bxblStats = new TypeBreakdown();
            bxblStats.typeCode = 3;
            bxblStats.parseJson(bxbl);
            typeStats.add(bxblStats);
            allScores.add(bxbl.optInt("all"));
            JSONObject zdlx = obj.optJSONObject("zdlx");
            zdlxStats = new TypeBreakdown();
            zdlxStats.typeCode = 4;
            zdlxStats.parseJson(zdlx);
            typeStats.add(zdlxStats);
            allScores.add(zdlx.optInt("all"));
            JSONObject ndlx = obj.optJSONObject("ndlx");
            ndlxStats = new TypeBreakdown();
            ndlxStats.typeCode = 5;
            ndlxStats.parseJson(ndlx);
            typeStats.add(ndlxStats);
            allScores.add(ndlx.optInt("all"));
            JSONObject yclx = obj.optJSONObject("yclx");
            yclxStats = new TypeBreakdown();
            yclxStats.typeCode = 6;
            yclxStats.parseJson(yclx);
            typeStats.add(yclxStats);
            allScores.add(yclx.optInt("all"));
            JSONObject zxlx = obj.optJSONObject("zxlx");
            zxlxStats = new TypeBreakdown();
            zxlxStats.typeCode = 7;
            zxlxStats.parseJson(zxlx);
            typeStats.add(zxlxStats);
            // zxlx is the seventh and last entry, so each list ends with seven items.
            allScores.add(zxlx.optInt("all"));
        }
    }
}

/*
 * Builds an outline tree from nested JSON and can flatten it into a list. parseJson gives each
 * child a depth one greater than its parent's, parses the child recursively, and keeps it only if
 * it is at level 1 or its JSON has children. flattenInto then walks the kept nodes depth first,
 * placing each parent before its children.
 */
package com.velnomex.pages.model;

import java.util.ArrayList;
import java.util.List;

import com.android.net.response.JsonResponseHandler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OutlineItem extends JsonResponseHandler {
    public int id;
    public int parentId;
    public String outlineName;
    public int subjectId;
    public int level;
    public int score;
    /**
     * The root starts at 1 and each nested child gets its parent's depth plus 1, so a root's
     * grandchildren have depth 3.
     */
    public int depth = 1;

    public OutlineItem() {
    }

    public OutlineItem(int depth) {
        this.depth = depth;
    }

    private List<OutlineItem> children = new ArrayList<>();

    /**
     * Adds descendants only, not this node. A root with children A (holding A1 and A2) and B
     * yields A, A1, A2, B.
     */
    public void flattenInto(List<OutlineItem> list) {
        if (null == list) {
            list = new ArrayList<>();
        }
        List<OutlineItem> children = this.children;
        for (OutlineItem child : children) {
            list.add(child);
            if (child.getChildren().size() > 0) {
                child.flattenInto(list);
            }
        }
    }

    public List<OutlineItem> getChildren() {
        return children;
    }

    @Override
    public void parseJson(JSONObject obj) throws JSONException {
        id = obj.optInt("id", 0);
        parentId = obj.optInt("pid", -1);
        outlineName = obj.optString("outline_name", "");
        subjectId = obj.optInt("subject_id", 0);
        level = obj.optInt("level", 0);
        score = obj.optInt("score", 0);
        JSONArray childrenJsonArray = obj.optJSONArray("children");
        if (null != childrenJsonArray && childrenJsonArray.length() > 0) {
            OutlineItem child;
            for (int j = 0; j < childrenJsonArray.length(); ++j) {
                JSONObject item = childrenJsonArray.optJSONObject(j);
                child = new OutlineItem(depth + 1);
                child.parseJson(item);

                JSONArray itemChildren = item.optJSONArray("children");
                // 只保留1级目录或有子目录的节点
                if(child.level == 1 || (itemChildren != null && itemChildren.length()>0)){
                    children.add(child);
                }
            }
        }
    }
}

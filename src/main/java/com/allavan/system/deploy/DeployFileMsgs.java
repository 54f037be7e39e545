/*
 * Collects deploy messages per file and renders them as an indented text report. addMsg builds a
 * "contribution|categoryDisplayName|path" key, records the contribution in deploySeq the first
 * time it is seen, and appends the message to that key's list. The lists live in a TreeMap sorted
 * in reverse string order. merge folds another instance into this one. toString walks
 * contributions in deploySeq order and, for each one, emits its keys in the map's reverse order,
 * adding a file count after each category heading.
 */
package com.allavan.system.deploy;

import com.allavan.system.deploy.DeployFileCategorys.IDeployFileCategory;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.concurrent.CopyOnWriteArrayList;

public class DeployFileMsgs implements Serializable {
    private static final long serialVersionUID = -5714352491590907719L;

    /**
     * One message. The category is used only to build the grouping key.
     */
    private static class Msg implements Serializable {

        private static final long serialVersionUID =  -5460308619552760140L;
        private String msg;
        private String relativePath;
        private IDeployFileCategory category;
        private String contributionName;

        /**
         * @return the contributionName
         */
        public String getContributionName() {
            return contributionName;
        }

        /**
         * @param contributionName the contributionName to set
         */
        public void setContributionName(String contributionName) {
            this.contributionName = contributionName;
        }

        /**
         * @return the msg
         */
        public String getMsg() {
            return msg;
        }

        /**
         * @param msg the msg to set
         */
        public void setMsg(String msg) {
            this.msg = msg;
        }

        /**
         * @return the relativePath
         */
        public String getRelativePath() {
            return relativePath;
        }

        /**
         * @param relativePath the relativePath to set
         */
        public void setRelativePath(String relativePath) {
            // Backslashes become slashes, so "a\b.xml" and "a/b.xml" share one key. A null path
            // throws NullPointerException here.
            this.relativePath = relativePath.replace('\\', '/');
        }

        /**
         * @return the category
         */
        public IDeployFileCategory getCategory() {
            return category;
        }

        /**
         * @param category the category to set
         */
        public void setCategory(IDeployFileCategory category) {
            this.category = category;
        }

    }

    /**
     * 反向比较
     */
    private static class StringReverseComparator implements Comparator<String>, Serializable {
        private static final long serialVersionUID = 5563245958076676445L;

        @Override
        public int compare(String o1, String o2) {
            return 0 - o1.compareTo(o2);
        }
        
    }

    /**
     * Keys are "contribution|categoryDisplayName|relativePath". Each value holds every message
     * added for that file, in the order they were added.
     */
    private Map<String, List<Msg>> msgs = new TreeMap<String, List<Msg>>(new StringReverseComparator());
    /**
     * Contribution names in the order they were first seen; toString uses this order to lay out
     * the report.
     */
    private List<String> deploySeq = new CopyOnWriteArrayList<String>();

    public void addMsg(String contributionName, IDeployFileCategory category, String relativePath, String msgString) {
        Msg msg = new Msg();
        msg.setContributionName(contributionName);
        if (category == null) {
            // With no category given, one is derived from the path via
            // DeployFileCategorys.getCategory, which may register a new suffix category as a side
            // effect.
            category = DeployFileCategorys.getCategory(new File(relativePath));
        }
        msg.setCategory(category);
        msg.setMsg(msgString);
        msg.setRelativePath(relativePath);
        this.addMsg(msg);
    }

    private void addMsg(Msg msg) {
        getMsgs(getKey(msg)).add(msg);
    }

    public DeployFileMsgs merge(DeployFileMsgs otherMsgs) {
        if (otherMsgs == null || this == otherMsgs) {
            return this;
        }
        // Contributions this instance has not seen are appended after its own, in the other
        // instance's order.
        for (String deployContributionName : otherMsgs.deploySeq) {
            if (!this.deploySeq.contains(deployContributionName)) {
                this.deploySeq.add(deployContributionName);
            }
        }
        for (Map.Entry<String, List<Msg>> entry : otherMsgs.msgs.entrySet()) {
            List<Msg> tmpMsgs = entry.getValue();
            List<Msg> currentMsgs = this.msgs.get(entry.getKey());
            if (currentMsgs == null) {
                // For a new key, the other instance's list object itself is stored, so both
                // instances then hold the same list.
                this.msgs.put(entry.getKey(), tmpMsgs);
            } else {
                currentMsgs.addAll(tmpMsgs);
            }
        }
        return this;
    }

    @Override
    public String toString() {
        // Example: messages m1 on "c1|.xml|a.xml" and m2 on "c1|.xml|b.xml" produce "c1\n\t.xml
        // (2)\n\t\tb.xml\n\t\t\tm2\n\t\ta.xml\n\t\t\tm1\n".
        StringBuilder sb = new StringBuilder();
        String contributionName = "";
        String categoryName = "";
        String relativePath = "";
        int insertPos = 0;
        int categoryFileCount = 0;
        List<String> tmpSeq = new ArrayList<String>(deploySeq);
        while (tmpSeq.size() > 0) {
            // deploySeq是有序的
            String expecedContributionName = tmpSeq.remove(0);
            for (Map.Entry<String, List<Msg>> entry : msgs.entrySet()) {
                String key = entry.getKey();
                // The key is split on a literal '|', so this assumes no contribution name, display
                // name or path contains '|'.
                String[] triple = key.split("[|]");
                //因为msgs是逆序的，要正序处理
                if (!expecedContributionName.equals(triple[0])) {
                    continue;
                }
                // When a new contribution starts, the category and path trackers reset, so the
                // first key of that contribution always opens a new category heading.
                if (!contributionName.equals(triple[0])) {
                    sb.append(triple[0]).append("\n");
                    contributionName = triple[0];
                    categoryName = "";
                    relativePath = "";
                }
                if (!categoryName.equals(triple[1])) {
                    // Before a new heading, the previous category's count goes at insertPos, the
                    // end of that heading's text before its newline. The next insertPos is taken
                    // after this insert, so shifted text does not matter.
                    if (insertPos != 0) {
                        sb.insert(insertPos, "  (" + categoryFileCount + ")");
                    }
                    sb.append("\t").append(triple[1]);
                    insertPos = sb.length();
                    sb.append("\n");
                    categoryName = triple[1];
                    relativePath = "";
                    categoryFileCount = 0;
                }
                if (!relativePath.equals(triple[2])) {
                    sb.append("\t\t").append(triple[2])
                        .append("\n");
                    relativePath = triple[2];
                }
                // The count is per file (key), not per message: a file with three messages adds 1.
                categoryFileCount += 1;
                for (Msg msg : entry.getValue()) {
                    sb.append("\t\t\t").append(msg.getMsg()).append("\n");
                }
            }
        }
        // The last category's count has no following heading to trigger it, so it is inserted
        // here.
        if (insertPos != 0) {
            sb.insert(insertPos, "  (" + categoryFileCount + ")");
        }

        return sb.toString();
    }

    private String getKey(Msg msg) {
        // Building the key also registers the contribution in deploySeq, which is how toString
        // learns the contribution order.
        if (!this.deploySeq.contains(msg.getContributionName())) {
            this.deploySeq.add(msg.getContributionName());
        }
        StringBuilder sb = new StringBuilder();
        sb.append(msg.getContributionName());
        // Grouping uses the display name, so categories that share a display name end up under one
        // heading.
        sb.append("|").append(msg.getCategory().getDisplayName());
        sb.append("|").append(msg.getRelativePath());
        return sb.toString();
    }
    private List<Msg> getMsgs(String key) {
        // The list for a key is created on first use and stored.
        List<Msg> relative_msgs = msgs.get(key);
        if (relative_msgs == null) {
            relative_msgs = new ArrayList<Msg>();
            msgs.put(key, relative_msgs);
        }
        return relative_msgs;

    }
}

/*
 * Menu tree node holding an immutable list of children and an expand style. Its builder also
 * offers recursive type and label searches over node trees. flatten rebuilds the tree as one group
 * of all non-group descendants, kept in order.
 */
package com.cylavel.mfm.menu;

import org.apache.commons.lang3.StringUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.List;

public class MenuGroupNode extends MenuNode {

    public final List<MenuNode> children;
    public final ExpandType expandType;

    private MenuGroupNode(String icon,
                          String label,
                          String screenTitle,
                          String subLabel,
                          String confirmationTitle,
                          String confirmationMessage,
                          String eligibilityUrl,
                          String authUrl,
                          boolean eligibilityCheck,
                          ExpandType expandType,
                          Collection<MenuNode> children) {
        super(MenuNodeType.GROUP, icon, label, screenTitle, subLabel, confirmationTitle, confirmationMessage, eligibilityUrl, authUrl, eligibilityCheck);
        this.expandType = expandType;
        // Copied then wrapped, so later changes to the builder's list or the passed collection do
        // not reach this node.
        this.children = Collections.unmodifiableList(new ArrayList<>(children));
    }

    /**
     * Example: [A, G1[B, G2[C]], D] becomes [A, B, C, D], and empty subgroups vanish. The fresh
     * Builder copies none of this group's fields, so expandType ends up null.
     */
    public MenuGroupNode flatten() {
        Builder b = new Builder();
        for (MenuNode node : children) {
            if (node instanceof MenuGroupNode) {
                MenuGroupNode flattened = ((MenuGroupNode) node).flatten();
                for (MenuNode child : flattened.children)
                    b.addChild(child);
            } else
                b.addChild(node);
        }
        return b.buildGroup();
    }

    public static class Builder extends MenuNode.MenuNodeBuilder<Builder> {
        /**
         * Stays null unless setExpandType is called.
         */
        ExpandType expandType;
        public final List<MenuNode> children = new ArrayList<>();

        /**
         * Ensures a build() call through the base builder type still yields a MenuGroupNode.
         */
        @Override
        public MenuNode build() {
            return buildGroup();
        }

        public MenuGroupNode buildGroup() {
            return new MenuGroupNode(icon, label, screenTitle, subLabel, confirmationTitle, confirmationMessage, eligibilityUrl, authUrl, eligibilityCheck, expandType, children);
        }

        public Builder setExpandType(ExpandType expandType) {
            this.expandType = expandType;
            return this;
        }

        public Builder addChild(MenuNode node) {
            children.add(node);
            return this;
        }

        /**
         * Depth-first: each node's own type is checked before its group children, so GROUP matches
         * any group node.
         */
        public static boolean containsType(Iterable<MenuNode> nodes, MenuNodeType type) {
            for (MenuNode node : nodes) {
                if (node.type == type)
                    return true;
                if (node instanceof MenuGroupNode && containsType(((MenuGroupNode) node).children, type))
                    return true;
            }
            return false;
        }

        /**
         * Pre-order search where the first match in list order wins and labels compare ignoring
         * case.
         */
        public static MenuNode findNode(Iterable<MenuNode> nodes, MenuNodeType type, CharSequence caption) {
            for (MenuNode node : nodes) {
                if (node.type == type && StringUtils.equalsIgnoreCase(node.label, caption))
                    return node;
                if (node instanceof MenuGroupNode) {
                    MenuNode searchResult = findNode(((MenuGroupNode) node).children, type, caption);
                    if (searchResult != null)
                        return searchResult;
                }
            }
            return null;
        }
    }

    public enum ExpandType {
        NONE,
        ACCORDION,
        DRILLDOWN
    }
}

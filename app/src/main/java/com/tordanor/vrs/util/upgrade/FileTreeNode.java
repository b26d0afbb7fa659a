/*
 * Builds trees of files and matches one tree against another by file name only, comparing
 * File.getName and never paths or contents. addChild links each node to its parent. The matching
 * methods are called on a node of the tree being searched, and are passed a node from the source
 * tree. A match comes back as a FileTreeNodePair of that source node and the child found for it.
 */
package com.tordanor.vrs.util.upgrade;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class FileTreeNode
{
    private File           file;
    private List<FileTreeNode> children;
    private FileTreeNode   parent;

    public FileTreeNode(File file) throws Exception
    {
        if (file == null) {
            throw new Exception("Cannot create FileTreeNode with null file");
        }
        this.file     = file;
        this.children = new ArrayList<FileTreeNode>();
    }

    /**
     * Returns a pair of the given node and the first child whose name equals it exactly
     * (String.equals, so case counts), or null when none does; only one level is searched.
     */
    public FileTreeNodePair hasDirectChildWithSameName(FileTreeNode node) throws Exception
    {
        if (getChildren() == null) {
            return null;
        }

        for (FileTreeNode child : getChildren()) {
            if (child.getFile().getName().equals(node.getFile().getName())) {
                return new FileTreeNodePair(node, child);
            }
        }
        return null;
    }

    /* Checks whether a page node has a direct child node (sub-page) with exactly the same
     * name and contents (grand children etc). This function assumed that 'this' is the node
     * that we're hoping has a child with the same name etc.
     */
    public FileTreeNodePair hasDirectChildWithSameNameAndContents(FileTreeNode node,    // Node from source tree
                                                                 int indentationLevel, // Use this to indent output
                                                                 List<FileTreeNode> missingNodes) throws Exception
    {
        if (getChildren() == null) {
            return null;
        }

        // Each nesting level adds six spaces to the debug output, e.g. level 2 indents by 12,
        // child lines by 14 and match results by 16.
        int numCharsToIndent   = indentationLevel * 6;

        String msg = "";

        for (FileTreeNode child : getChildren()) {

            msg = "Checking that name matches [" + node.getFile().getName() + "] and [" + child.getFile().getName() + "]";
            Logger.logDebug(Utilities.indentString(msg, numCharsToIndent, ' '));

            // Only the first child with the same name is examined; once found, the method returns
            // from inside this branch whatever the result.
            if (child.getFile().getName().equals(node.getFile().getName())) {
                boolean childrenMatch = true;
                msg = "It does match.  Now checking that its children match";
                Logger.logDebug(Utilities.indentString(msg, numCharsToIndent, ' '));
                // Look for every child that there's a match
                for (FileTreeNode nodeChild : node.getChildren()) {
                    msg = "Checking child ... [" + nodeChild.getFile().getName() + "]";
                    Logger.logDebug(Utilities.indentString(msg, numCharsToIndent + 2, ' '));
                    // Recurses with this matching child as the new target, so both trees are
                    // walked together one level at a time.
                    FileTreeNodePair pair = child.hasDirectChildWithSameNameAndContents(nodeChild, indentationLevel + 1, missingNodes);
                    if (pair == null) {
                        msg = "No match for child [" + nodeChild.getFile().getName() + "]";
                        Logger.logDebug(Utilities.indentString(msg, numCharsToIndent + 4, ' '));
                        childrenMatch = false;
                        // Entries are source-tree nodes, and deeper calls add theirs first: for
                        // source A/B/C against target A/B, C is added when B's children fail, then
                        // B when A's do.
                        missingNodes.add(nodeChild);
                    } else {
                        msg = "Successful match for child [" + nodeChild.getFile().getName() + "]";
                        Logger.logDebug(Utilities.indentString(msg, numCharsToIndent + 4, ' '));
                    }
                }
                // A source leaf matches on name alone since the loop has nothing to check, and
                // extra children on the target side never prevent a match.
                if (childrenMatch) {
                    return new FileTreeNodePair(node, child);
                } else {
                    // The matching-name child doesn't match in contents, so stop looking
                    return null;
                }
            }
        }
        return null;
    }

    public String toString()
    {
        return getFile().toString();
    }

    public List<FileTreeNode> getChildren()
    {
        return children;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    /**
     * Keeps the parent link in step with the children list, so getParent leads back toward the
     * root.
     */
    public void addChild(FileTreeNode child)
    {
        children.add(child);
        child.setParent(this);
    }

    public FileTreeNode getParent() {
        return parent;
    }

    public void setParent(FileTreeNode parent) {
        this.parent = parent;
    }
}

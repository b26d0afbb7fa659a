/*
 * Holds a matched pair of tree nodes as returned by FileTreeNode: from is the source-tree node
 * that was asked about and to is the same-named child found in the tree searched.
 */
package com.tordanor.vrs.util.upgrade;

public class FileTreeNodePair
{
    private FileTreeNode from;
    private FileTreeNode to;

    /**
     * Both ends must be non-null at construction; the setters do not check.
     */
    public FileTreeNodePair(FileTreeNode from, FileTreeNode to) throws Exception
    {
        if (from == null) {
            throw new Exception("Cannot create new FileTreeNodePair.  From is null");
        }
        if (to == null) {
            throw new Exception("Cannot create new FileTreeNodePair.  To is null");
        }
        this.from = from;
        this.to   = to;
    }

    public String toString()
    {
        String fromStr = "From: [" + from + "] ";
        String toStr   = "To: [" + to + "] ";
        return "FileTreeNodePair - " + fromStr + " --> " + toStr;
    }

    public FileTreeNode getFrom() {
        return from;
    }

    public void setFrom(FileTreeNode from) {
        this.from = from;
    }

    public FileTreeNode getTo() {
        return to;
    }

    public void setTo(FileTreeNode to) {
        this.to = to;
    }
}

/*
 * Keeps nodes in a chain from first to last, with a count, and adds only at the front. The single
 * iterator is two cursors that remove keeps consistent. Nodes may therefore be removed during
 * iteration, including the current node or the next one.
 */
package com.sytevel.util;

/**
 * An intrusive doubly linked list: the node object itself is what is linked, so a node sits in
 * one list at a time. It has one iterator, which survives removeCurrent.
 */
public class DoublyLinkedList {
    public static class Node {
        private Node mPrevious;
        private Node mNext;
    }

    private Node mFirst;
    private Node mLast;
    private int mSize;
    /** The node getNext returns next. */
    private Node mIteratorNext;
    /** The node getNext returned last, until removeCurrent unlinks it. */
    private Node mIteratorCurrent;

    public void addFirst(Node node) {
        node.mPrevious = null;
        node.mNext = mFirst;
        if (mFirst != null) {
            mFirst.mPrevious = node;
        } else {
            mLast = node;
        }
        mFirst = node;
        ++mSize;
    }

    /**
     * The node must be in this list.
     */
    public void remove(Node node) {
        if (node.mPrevious != null) {
            node.mPrevious.mNext = node.mNext;
        } else {
            mFirst = node.mNext;
        }
        if (node.mNext != null) {
            node.mNext.mPrevious = node.mPrevious;
        } else {
            mLast = node.mPrevious;
        }
        // If the iterator was about to return this node, it moves on to the one after. For A, B, C
        // with B next, removing B makes getNext return C.
        if (mIteratorNext == node) {
            mIteratorNext = node.mNext;
        }
        // Clearing the current node makes a second removeCurrent do nothing.
        if (mIteratorCurrent == node) {
            mIteratorCurrent = null;
        }
        // The links are cleared so the node carries no pointers into this list after leaving it.
        node.mPrevious = null;
        node.mNext = null;
        --mSize;
    }

    /**
     * @return the first node, unlinked, or null when the list is empty.
     */
    public Node removeFirst() {
        final Node node = mFirst;
        if (node != null) {
            remove(node);
        }
        return node;
    }

    public Node peekFirst() {
        return mFirst;
    }

    public Node peekLast() {
        return mLast;
    }

    public int size() {
        return mSize;
    }

    public void startIterator() {
        mIteratorNext = mFirst;
        mIteratorCurrent = null;
    }

    /**
     * @return the next node in order, or null at the end.
     */
    public Node getNext() {
        // For example, after startIterator on A, B, C, getNext returns A and leaves B next.
        // removeCurrent then unlinks A, and the next getNext still returns B.
        mIteratorCurrent = mIteratorNext;
        if (mIteratorNext != null) {
            mIteratorNext = mIteratorNext.mNext;
        }
        return mIteratorCurrent;
    }

    /**
     * Unlinks the node getNext returned last; iteration goes on with the one after it.
     */
    public void removeCurrent() {
        if (mIteratorCurrent != null) {
            remove(mIteratorCurrent);
        }
    }
}

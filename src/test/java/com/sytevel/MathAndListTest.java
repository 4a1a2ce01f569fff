/*
 * Checks DoublyLinkedList removal, iteration and node transfer, the Vector3 cross product,
 * normalize, matrix multiply and lerp, and MathUtil.alignup. Item extends the list's Node class,
 * so each node carries its own name and can be unlinked by reference or moved to another list. The
 * list helper builds lists with addFirst, and names reads them back through the list's own cursor:
 * startIterator, then getNext until it gives null. Every test builds fresh objects, so no state is
 * shared between tests.
 */
package com.sytevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import com.sytevel.math.MathUtil;
import com.sytevel.math.Vector3;
import com.sytevel.util.DoublyLinkedList;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MathAndListTest {
    private static final class Item extends DoublyLinkedList.Node {
        final String mName;

        Item(String name) {
            mName = name;
        }
    }

    /** A list holding a, b, c in that order. */
    private static DoublyLinkedList list(Item... items) {
        final DoublyLinkedList list = new DoublyLinkedList();
        // Walks the items backwards because addFirst prepends: for a, b, c it adds c, then b, then
        // a, which leaves a at the head.
        for (int i = items.length - 1; i >= 0; --i) {
            list.addFirst(items[i]);
        }
        return list;
    }

    private static List<String> names(DoublyLinkedList list) {
        final List<String> names = new ArrayList<String>();
        list.startIterator();
        // The loop relies on getNext giving null after the last node.
        for (DoublyLinkedList.Node node; (node = list.getNext()) != null; ) {
            names.add(((Item) node).mName);
        }
        return names;
    }

    @Test
    public void removeCurrentGoesOnWithTheNextNode() {
        // Runs once per position, removing the head, the middle node and then the tail, each time
        // from a fresh three-node list.
        for (String dead : new String[]{"a", "b", "c"}) {
            final DoublyLinkedList list = list(new Item("a"), new Item("b"), new Item("c"));
            final List<String> seen = new ArrayList<String>();
            list.startIterator();
            for (DoublyLinkedList.Node node; (node = list.getNext()) != null; ) {
                seen.add(((Item) node).mName);
                if (((Item) node).mName.equals(dead)) {
                    // The node just returned is removed mid-walk; seen must still hold all three
                    // names afterwards, which shows the cursor goes on to the next node.
                    list.removeCurrent();
                }
            }
            assertEquals(Arrays.asList("a", "b", "c"), seen);
            // Expected survivors: for dead = "b", left is [a, c], and this is checked against the
            // order, the size and both ends.
            final List<String> left = new ArrayList<String>(Arrays.asList("a", "b", "c"));
            left.remove(dead);
            assertEquals(left, names(list));
            assertEquals(2, list.size());
            // The ends catch a head or tail link left pointing at the removed node.
            assertEquals(left.get(0), ((Item) list.peekFirst()).mName);
            assertEquals(left.get(1), ((Item) list.peekLast()).mName);
        }
    }

    @Test
    public void removeUnlinksFirstMiddleAndLast() {
        final Item a = new Item("a"), b = new Item("b"), c = new Item("c");
        final DoublyLinkedList list = list(a, b, c);
        // Removing in the order middle, tail, head hits each unlink case and leaves the list
        // empty.
        list.remove(b);
        assertEquals(Arrays.asList("a", "c"), names(list));
        list.remove(c);
        assertSame(a, list.peekLast());
        list.remove(a);
        assertNull(list.peekFirst());
        assertNull(list.peekLast());
        // On an empty list removeFirst gives null rather than throwing.
        assertNull(list.removeFirst());
        assertEquals(0, list.size());
    }

    @Test
    public void aNodeMovesFromOneListToAnother() {
        final Item a = new Item("a"), b = new Item("b");
        final DoublyLinkedList used = list(a, b);
        final DoublyLinkedList free = new DoublyLinkedList();
        // The same Item object is linked into a second list, so removeFirst has to leave it free
        // to be added again.
        free.addFirst(used.removeFirst());
        assertEquals(Arrays.asList("b"), names(used));
        assertEquals(Arrays.asList("a"), names(free));
        used.addFirst(free.removeFirst());
        assertEquals(Arrays.asList("a", "b"), names(used));
        assertEquals(0, free.size());
    }

    @Test
    public void vectorOperations() {
        // up x Z is the camera's left, (1, 0, 0); Z x up is (-1, 0, 0)
        final Vector3 v = new Vector3(0f, 1f, 0f);
        v.cross(Vector3.Z);
        assertVector(1f, 0f, 0f, v);
        v.set(Vector3.Z);
        v.cross(new Vector3(0f, 1f, 0f));
        assertVector(-1f, 0f, 0f, v);

        v.set(3f, 0f, 4f);
        // This is a 3-4-5 triangle: the length is 5, so the unit vector is (0.6, 0, 0.8).
        v.normalize();
        assertVector(0.6f, 0f, 0.8f, v);

        // a quarter turn about X, column-major, with a translation that a direction ignores
        final float[] m = {1, 0, 0, 0, 0, 0, 1, 0, 0, -1, 0, 0, 5, 6, 7, 1};
        v.set(0f, 1f, 2f);
        // Read by columns, y' = x*m[1] + y*m[5] + z*m[9] = 2 * -1 = -2 and z' = x*m[2] + y*m[6] +
        // z*m[10] = 1 * 1 = 1, while x' = 0; adding m[12..14] would have shifted the result by (5,
        // 6, 7).
        v.multiply(m);
        assertVector(0f, -2f, 1f, v);

        // With t = 1 the result is the target exactly, whatever v held before.
        v.lerp(new Vector3(10f, 10f, 10f), 1f);
        assertVector(10f, 10f, 10f, v);
    }

    @Test
    public void alignup() {
        // Rounds up to the next multiple of 4: 6 goes to 8, while 12 and 0 are already multiples
        // and stay as they are.
        assertEquals(8, MathUtil.alignup(6, 4));
        assertEquals(12, MathUtil.alignup(12, 4));
        assertEquals(0, MathUtil.alignup(0, 4));
    }

    private static void assertVector(float x, float y, float z, Vector3 v) {
        // Compares within 1e-6 because normalize and the matrix product work in float.
        assertEquals(x, v.x, 1e-6f);
        assertEquals(y, v.y, 1e-6f);
        assertEquals(z, v.z, 1e-6f);
    }
}

/*
 * Keeps objects in a growable array in insertion order. add appends and grows the array when full,
 * get reads by position, remove shifts later elements down, and clear only resets the count.
 */
package unnamed;

public final class ObjectList {
    private Object[] elements = new Object[20];
    private int count = 0;

    public ObjectList() {
        this(20);
    }

    private ObjectList(int capacity) {
    }

    public final Object get(int index) {
        return this.elements[index];
    }

    public final void add(Object element) {
        if (this.count == this.elements.length) {
            // Growth is a fixed five slots, so a full array of 20 becomes 25, then 30.
            Object[] grown = new Object[this.elements.length + 5];
            System.arraycopy(this.elements, 0, grown, 0, this.count);
            this.elements = grown;
        }

        this.elements[this.count++] = element;
    }

    public final void remove(Object element) {
        int found = -1;

        for (int i = 0; i < this.count; ++i)
            if (this.elements[i].equals(element)) {
                found = i;
                break;
            }

        if (found != -1) {
            // With count 4 and a match at 1, elements 2 and 3 move down to 1 and 2, slot 3 is
            // nulled and count becomes 3; only the first equal element is removed.
            System.arraycopy(this.elements, found + 1, this.elements, found, this.count - (found + 1));
            this.elements[--this.count] = null;
        } else {
            System.out.println("Wrong in removeElement! do not find the fix Object");
        }
    }

    public final int size() {
        return this.count;
    }

    public final void clear() {
        this.count = 0;
    }
}

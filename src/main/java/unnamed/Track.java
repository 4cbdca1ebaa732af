/*
 * Walks an IndexedList's items from index 0: hasNext checks the bound, and next returns the
 * element and advances.
 */
package unnamed;

public final class Track {
    private final IndexedList list;
    private int index;

    Track(IndexedList list) {
        this.list = list;
        this.index = 0;
    }

    public final boolean hasNext() {
        if (list.items.size() > index) {
            return true;
        } else {
            return false;
        }
    }

    public final Object next() {
        return list.items.elementAt(index++);
    }
}

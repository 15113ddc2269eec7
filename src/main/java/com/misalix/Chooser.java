/*
 * Holds a private copy of the given items and returns random picks, limiting how often the same
 * position can come up twice in a row; it also has stateless binary-search helpers over int
 * arrays. choose() keeps counter and last between calls and may reorder the copy, so each pick
 * depends on the earlier ones.
 */
package com.misalix;

public class Chooser<T> {

    private T[] array;
    private int[] counter;//counter - привязан к каждой позиции в arrays и считет количество ее использований
    private int last;   //last - последний использованный элемент
    private int max_count; //max_count - лимит исползования одного элемента для случайного выбора

    @SuppressWarnings("unchecked")
    public Chooser(T[] arrays, int max_count) {
        // At least two items are needed because a limited repeat draws from every slot except the
        // last.
        if (arrays == null || arrays.length < 2 || max_count < 1) throw new IllegalArgumentException("bad args");
        final int n = arrays.length;
        this.array = (T[]) new Object[n];
        this.counter = new int[n];
        this.last = 0;
        this.max_count = max_count;
        System.arraycopy(arrays, 0, this.array, 0, n);
    }

    int random(int n) {
        // Math.random() lies in [0,1), so the result is in [0, n-1].
        return (int) (Math.random()*n); 
    }

    public T choose() {
        final int locSize = array.length;
        int i = random(locSize);
        if (i == last) {
            int c = counter[i];
            counter[i] += 1;
            // c is the count before this hit. Example: max_count = 1 and item 0 was just picked;
            // hitting 0 again gives c = 1, so item 0 moves to the end and the new pick cannot
            // return it.
            if (c >= max_count) {//необходимо удалить элемент чтобы не было повтора
                //меняем местами
                int last = locSize - 1;
                if (i != last) {
                    T tmp = array[i];
                    array[i] = array[last];
                    array[last] = tmp;
                }
                //сократим диапазон для поиска следующего хита
                i = random(last);//заменяем последним и выбираем произвольный
                counter[i] = 1;
                this.last = i;

            }
        } else {
            counter[i] = 1;
            last = i;
        }
        return array[i];
    }

    /**
     * Returns the index of any match in the sorted range [i, j], or -1 if there is none.
     */
    private static int b_search(int[] a, int x, int i, int j) {
        while (i <= j) {
            int m = (i + j) / 2;
            int r = a[m] - x;
            if (r == 0) {
                return m;
            } else if (r < 0) {
                i = m + 1;
            } else {
                j = m - 1;
            }
        }

        return -1;
    }

    @SuppressWarnings("unused")
    private static int search(int[] a, int x, int i, int j) {
        if (j < i) return -1;

        //[i,j] - rotated a[1..j]
        int m = (i + j) / 2;
        if (a[i] <= a[m]) {//1
            if (a[i] <= x && x <= a[m]) {
                return b_search(a, x, i, m);//2
            } else {
                return search(a, x, m + 1, j);//3
            }
        } else {
            if (a[m] <= x && x <= a[j]) {
                return b_search(a, x, m, j);//4
            } else {
                return search(a, x, i, m - 1);//5
            }
        }
    }

    //[i, j] - [0, a.length - 1]
    public int search(int[] a, int x) {
        // Example: a = {4,5,6,1,2}, x = 1. At m = 2 the sorted left half 4..6 does not hold 1, so
        // i = 3. At m = 3 the range 1..1 holds it, and b_search returns 3.
        int i = 0;
        int j = a.length - 1;
        while (i <= j) {
            int m = (i + j) / 2;

            // If a[i] <= a[m], the half [i, m] is sorted; otherwise [m, j] is sorted. A range
            // check on the sorted half decides which side to keep.
            if (a[i] <= a[m]) {//1
                if (a[i] <= x && x <= a[m]) {
                    return b_search(a, x, i, m);//2
                } else {
                    i = m + 1;//3
                    continue;
                }
            } else {
                if (a[m] <= x && x <= a[j]) {
                    return b_search(a, x, m, j);//4
                } else {
                    j = m - 1;//5
                    continue;
                }
            }
        }

        return -1;
    }

    //первый индекс в [i, j], где a[m] >= x
    private static int b_le(int[] a, int x, int i, int j) {
        while (i <= j) {
            int m = (i + j) >> 1;
            if (a[m] < x) {
                i = m + 1;
            } else {
                j = m - 1;
            }
        }
        // This is j + 1 when every element is below x.
        return i;
    }

    //последний индекс в [i, j], где a[m] <= x
    private static int b_ge(int[] a, int x, int i, int j) {
        while (i <= j) {
            int m = (i + j) >> 1;
            if (a[m] <= x) {
                i = m + 1;
            } else {
                j = m - 1;
            }
        }
        // This is i - 1 when every element is above x.
        return j;
    }

    //найти границы диапазона элементов, равных x
    public int[] searchRange(int[] a, int x) {
        int i = 0;
        int j = a.length - 1;
        while (i <= j) {
            int m = (i + j) / 2;
            int r = a[m] - x;
            if (r == 0) {
                //search range
                int lb = b_le(a, x, i, m);
                int rb = b_ge(a, x, m, j);
                return new int[]{lb, rb};
            } else if (r < 0) {
                i = m + 1;
            } else {
                j = m - 1;
            }
        }
        return new int[]{-1, -1};
    }

}

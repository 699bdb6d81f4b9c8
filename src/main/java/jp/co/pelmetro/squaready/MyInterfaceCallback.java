/*
 * Single-method callback that hands an int to its implementer.
 */
package jp.co.pelmetro.squaready;

public interface MyInterfaceCallback {
    void MyInterfaceCallback(int num);
}

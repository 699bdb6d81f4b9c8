/*
 * Single-method contract for handing a back press to an implementer.
 */
package jp.co.pelmetro.squaready;

public interface MyInterfaceBackPressed {
    void onBackPressed();
}

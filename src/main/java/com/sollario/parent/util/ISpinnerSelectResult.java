/*
 * Callback that receives a chosen selection item as an Object.
 */
package com.sollario.parent.util;

public interface ISpinnerSelectResult {

    void selectResult(Object object);

}

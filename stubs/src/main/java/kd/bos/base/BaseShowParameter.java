/*
 * Stand-in for the platform's show parameter of a base-data form: like a bill's, it names the
 * primary key of the row shown.
 */
package kd.bos.base;

import kd.bos.bill.BillShowParameter;

public class BaseShowParameter extends BillShowParameter {
}

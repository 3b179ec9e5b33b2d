/*
 * Stand-in for the platform's "do nothing" operation, which a form uses to run plug-in logic only.
 */
package kd.bos.entity.operate;

import kd.bos.form.operate.FormOperate;

public class Donothing extends FormOperate {

    public Donothing(String operateKey) {
        super(operateKey);
    }
}

/*
 * Stand-in for the platform's entity property: only its name is read.
 */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {

    String getName();
}

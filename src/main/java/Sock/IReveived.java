/*
 * Declares an interface with no members, so it requires no methods.
 */
package Sock;

public interface IReveived {

}

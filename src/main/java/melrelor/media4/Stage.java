/*
 * Three ordering constants; SimpleSurface starts every surface's z-order at FIRST.
 */
package melrelor.media4;

public interface Stage {

    int FIRST = 1;

    int SECOND = 2;

    int THIRD = 3;
}

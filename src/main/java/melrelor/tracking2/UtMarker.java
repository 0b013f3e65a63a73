package melrelor.tracking2;

/**
 * 空的标记接口
 */
interface UtMarker {
}

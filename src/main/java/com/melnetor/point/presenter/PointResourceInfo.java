/*
 * Serializable point-list entry: resource id, day count and point price.
 */
package com.melnetor.point.presenter;

import java.io.Serializable;

public class PointResourceInfo implements Serializable {
    public int id; // 资源id
    public int dayNum; // 替换资源的时间
    public int priceNum; // 换取该资源需要的积分
}

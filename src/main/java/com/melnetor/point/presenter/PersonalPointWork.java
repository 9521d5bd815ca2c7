/*
 * Serializable holder for a user's point total and remaining hours.
 */
package com.melnetor.point.presenter;

import java.io.Serializable;

public class PersonalPointWork implements Serializable {
    public int integralNum; // 个人所拥有的的积分数
    public int adRemainHour; //  剩余的小时数
}

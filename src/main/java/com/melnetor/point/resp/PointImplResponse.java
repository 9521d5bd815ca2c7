/*
 * Concrete subclasses that bind the envelope's payload type, so Retrofit's Gson converter gets a
 * fixed type: a resource list, a personal point record or a plain string.
 */
package com.melnetor.point.resp;

import com.melnetor.point.presenter.PersonalPointWork;
import com.melnetor.point.presenter.PointResourceInfo;

import java.util.List;

public class PointImplResponse {
    public class PointWorkListResponse extends PointBaseResponse<List<PointResourceInfo>> {
    }

    public class PersonalPointInfoResponse extends PointBaseResponse<PersonalPointWork> {
    }

    public class ConsumPointResponse extends PointBaseResponse<String> {
    }

}

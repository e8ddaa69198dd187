/*
 * Reply listing alarm types; Items starts as an empty list.
 */
package www.ZKXT.istartracker.com.Model;

import java.util.ArrayList;
import java.util.List;

/**
 * 异常项
 */
public class ReturnExceptionTypeModel {
    public List<ExceptionTypeModel> Items = new ArrayList<>();
}

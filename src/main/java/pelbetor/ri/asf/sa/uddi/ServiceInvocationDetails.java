/*
 * Records wall-clock stamps for one service call and an optional transform step inside it, plus
 * any failure, and derives durations from them. Callers stamp each point by calling setStartTime,
 * setTransformStartTime, setTransformEndTime and setEndTime; each setter captures the current
 * time, so calling one again overwrites the earlier stamp. Each duration is 0 until both ends of
 * its span are set, and toString prints only the spans that are complete.
 */
package pelbetor.ri.asf.sa.uddi;

import pelbetor.ri.util.ExtString;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * The class encapsulates details about a service conversation.
 */
public class ServiceInvocationDetails implements Serializable {
  static final long serialVersionUID=8526216306047903174L;
  
  private String serviceKey;
  private Date startTime;
  private Date endTime;
  private Date transformStartTime;
  private Date transformEndTime;
  private String transformer;
  private Exception failureException;

  /**
   * The H:m:s:S pattern leaves fields unpadded, so a time of 09:07:03.045 prints as 9:7:3:45.
   */
  private SimpleDateFormat df = new SimpleDateFormat("MM/dd/yyyy H:m:s:S");
  
  /**
   * With setStart false, startTime stays null, so elapsed and invocation times return 0 until
   * setStartTime is called.
   */
  public ServiceInvocationDetails(String serviceKey, boolean setStart) {
    this.serviceKey = serviceKey;
    if(setStart) {
      setStartTime();
    }
  }

  public void setStartTime() {
    startTime = new Date();
  }

  public void setEndTime() {
    endTime = new Date();
  }

  public Date getStartTime() {
    return startTime;
  }

  public Date getEndTime() {
    return endTime;
  }

  public Date getTransformStartTime() {
    return transformStartTime;
  }

  public Date getTransformEndTime() {
    return transformEndTime;
  }

  public String getServiceKey() {
    return serviceKey;
  } 

  public Exception getFailureException() {
    return failureException;
  }

  /**
   * Measures from start to now, so the value keeps growing while the call runs; unlike
   * getInnvocationTimeMillis, it ignores endTime.
   */
  public long getElapsedTimeMillis() {
    if(startTime != null) {
      return System.currentTimeMillis() - startTime.getTime();
    }
    else {
      return 0;
    }
  }

  public long getInnvocationTimeMillis() {
    if(startTime != null && endTime != null) {
      // For example, a start at 1000 ms and an end at 3500 ms gives 2500.
      return endTime.getTime() - startTime.getTime();
    }
    else {
      return 0;
    }
  }

  public long getTransformTimeMillis() {
    if(transformStartTime != null && transformEndTime != null) {
      return transformEndTime.getTime() - transformStartTime.getTime();
    }
    else {
      return 0;
    }
  }

  @Override
  public String toString() {
    StringBuffer sb = new StringBuffer();

    if(getStartTime() != null) {
      sb.append("Service Start  : " + df.format(getStartTime()) + "\n");
    }
    if(getEndTime() != null) {
      sb.append("Service End    : " + df.format(getEndTime()) + "\n");
    } 
    // Always printed, even with no stamps set, in which case the formatter is given 0;
    // milliseconds are divided by 1000.0 to give fractional seconds.
    sb.append("Service Time   : " +
        ExtString.getElapsedTimeString(getInnvocationTimeMillis()/1000.0,
            "%i hr %i m %.2f s") + "\n");
    // Transform lines appear only once both transform stamps exist.
    if(getTransformStartTime() != null && getTransformEndTime() != null) {
      sb.append("Transformer: " + transformer + "\n");
      sb.append("Transform Start: " + df.format(getTransformStartTime()) + "\n");
      sb.append("Transform End  : " + df.format(getTransformEndTime()) + "\n");
      sb.append("Transform Time : " +
          ExtString.getElapsedTimeString(getTransformTimeMillis()/1000.0,
              "%i hr %i m %.2f s") + "\n");
    } 
    return sb.toString();
  } 

  public void setTransformStartTime() {
    this.transformStartTime = new Date();
  }

  /**
   * The transformer name is stored with the end stamp, so it stays null until the transform
   * completes.
   */
  public void setTransformEndTime(String transformer) {
    this.transformer = transformer;
    this.transformEndTime = new Date();
  }

  public void setFailureException(Exception failureException) {
    this.failureException = failureException;
  } 
}

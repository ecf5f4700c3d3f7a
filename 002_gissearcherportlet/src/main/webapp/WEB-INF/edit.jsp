<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<c:if test="${not empty saveSuccess}"><p><fmt:message key="${saveSuccess}"/></p></c:if>
<form method="post" action="<portlet:actionURL name="save"/>">
  <table>
    <tr>
      <td><fmt:message key="edit.geocodeServiceName"/></td>
      <td><select name="geocodeServiceName">
            <option <c:if test="${geocodeServiceName == 'Yahoo Maps'}">selected="selected"</c:if>>Yahoo Maps</option>
          </select></td>
    </tr>
    <tr>
      <td><fmt:message key="edit.maxNumResultados"/></td>
      <td><input type="text" name="maxNumResultados" value="${maxNumResultados}"/>
          <c:if test="${not empty editMaxNumResultadosError}">
            <span class="portlet-msg-error"><fmt:message key="${editMaxNumResultadosError}"/></span>
          </c:if></td>
    </tr>
    <tr>
      <td><fmt:message key="edit.useProxy"/></td>
      <td><input type="checkbox" name="useProxy" <c:if test="${useProxy}">checked="checked"</c:if>/></td>
    </tr>
    <tr>
      <td><fmt:message key="edit.hostProxy"/></td>
      <td><input type="text" name="hostProxy" value="<c:out value="${hostProxy}"/>"/></td>
    </tr>
    <tr>
      <td><fmt:message key="edit.portProxy"/></td>
      <td><input type="text" name="portProxy" value="${portProxy}"/>
          <c:if test="${not empty param.editChangeGeocodeServiceError}">
            <span class="portlet-msg-error"><fmt:message key="${param.editChangeGeocodeServiceError}"/></span>
          </c:if></td>
    </tr>
    <tr>
      <td><fmt:message key="edit.googleLicense"/></td>
      <td><input type="text" name="googleLicense" value="<c:out value="${googleLicense}"/>"/>
          <c:if test="${not empty googleLicenseError}">
            <span class="portlet-msg-error"><fmt:message key="${googleLicenseError}"/></span>
          </c:if></td>
    </tr>
    <tr>
      <td><fmt:message key="edit.yahooLicense"/></td>
      <td><input type="text" name="yahooLicense" value="<c:out value="${yahooLicense}"/>"/>
          <c:if test="${not empty yahooLicenseError}">
            <span class="portlet-msg-error"><fmt:message key="${yahooLicenseError}"/></span>
          </c:if></td>
    </tr>
  </table>
  <input type="submit" value="<fmt:message key="edit.save"/>"/>
</form>

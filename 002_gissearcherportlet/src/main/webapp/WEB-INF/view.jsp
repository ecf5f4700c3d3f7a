<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<p><fmt:message key="view.service"/>: <c:out value="${geocodeServiceName}"/></p>
<form method="post" action="<portlet:actionURL name="searchProducts"/>">
  <fmt:message key="view.address"/>
  <input type="text" name="keywords" value="<c:out value="${keywords}"/>"/>
  <input type="submit" value="<fmt:message key="view.search"/>"/>
  <c:if test="${not empty keywordsError}">
    <span class="portlet-msg-error"><fmt:message key="${keywordsError}"/></span>
  </c:if>
</form>
<c:if test="${not empty param.keywords and empty showSearchResult}">
  <p><fmt:message key="view.noPlaces"/></p>
</c:if>
<c:if test="${not empty showSearchResult}">
  <table>
    <tr>
      <th><fmt:message key="view.address"/></th><th><fmt:message key="view.latitude"/></th>
      <th><fmt:message key="view.longitude"/></th><th></th>
    </tr>
    <c:forEach var="point" items="${gispoints}">
      <tr>
        <td><c:out value="${point.address}"/></td>
        <td>${point.latitude}</td>
        <td>${point.longitude}</td>
        <td><portlet:actionURL var="onMapUrl" name="addGeopointToViewer">
              <portlet:param name="id" value="${point.id}"/>
              <portlet:param name="address" value="${point.address}"/>
              <portlet:param name="latitude" value="${point.latitude}"/>
              <portlet:param name="longitude" value="${point.longitude}"/>
              <portlet:param name="keywords" value="${keywords}"/>
            </portlet:actionURL>
            <a href="${onMapUrl}"><fmt:message key="view.onMap"/></a></td>
      </tr>
    </c:forEach>
  </table>
</c:if>

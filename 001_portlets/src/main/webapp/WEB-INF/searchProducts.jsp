<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<form method="post" action="<portlet:actionURL name="SearchProducts"/>">
  <fmt:message key="searchProducts.keywords"/>
  <input type="text" name="keywords" value="<c:out value="${keywords}"/>"/>
  <input type="submit" value="<fmt:message key="searchProducts.search"/>"/>
  <c:if test="${not empty keywordsError}">
    <span class="portlet-msg-error"><fmt:message key="${keywordsError}"/></span>
  </c:if>
</form>
<c:if test="${not empty showSearchResult}">
  <c:if test="${empty products}"><p><fmt:message key="searchProducts.noProducts"/></p></c:if>
  <c:if test="${not empty products}">
    <table>
      <tr><th><fmt:message key="product.name"/></th><th><fmt:message key="product.price"/></th><th></th></tr>
      <c:forEach var="product" items="${products}">
        <tr>
          <td><c:out value="${product.name}"/></td>
          <td>${product.price}</td>
          <td><portlet:actionURL var="addUrl" name="AddProductToShoppingCart">
                <portlet:param name="id" value="${product.id}"/>
                <portlet:param name="keywords" value="${keywords}"/>
              </portlet:actionURL>
              <a href="${addUrl}"><fmt:message key="searchProducts.addToCart"/></a></td>
        </tr>
      </c:forEach>
    </table>
  </c:if>
</c:if>

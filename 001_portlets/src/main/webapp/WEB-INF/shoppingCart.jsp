<%@ taglib uri="http://java.sun.com/portlet_2_0" prefix="portlet" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<%@ taglib uri="http://java.sun.com/jsp/jstl/fmt" prefix="fmt" %>
<c:if test="${empty products}"><p><fmt:message key="shoppingCart.empty"/></p></c:if>
<c:if test="${not empty products}">
  <table>
    <tr>
      <th><fmt:message key="product.name"/></th><th><fmt:message key="product.price"/></th>
      <th><fmt:message key="shoppingCart.units"/></th><th></th>
    </tr>
    <c:forEach var="line" items="${products}">
      <c:set var="product" value="${line.value}"/>
      <tr>
        <td><c:out value="${product.name}"/></td>
        <td>${product.price}</td>
        <td>${product.number}</td>
        <td><portlet:actionURL var="addUrl" name="AddProduct">
              <portlet:param name="id" value="${product.id}"/>
              <portlet:param name="name" value="${product.name}"/>
              <portlet:param name="price" value="${product.price}"/>
            </portlet:actionURL>
            <portlet:actionURL var="removeUrl" name="RemoveProduct">
              <portlet:param name="id" value="${product.id}"/>
            </portlet:actionURL>
            <a href="${addUrl}"><fmt:message key="shoppingCart.addOne"/></a>
            <a href="${removeUrl}"><fmt:message key="shoppingCart.removeOne"/></a></td>
      </tr>
    </c:forEach>
  </table>
</c:if>
